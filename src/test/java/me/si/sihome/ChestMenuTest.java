/*
 * Drives the chest menus on a test server by clicking slots and reading back items, messages and
 * stored homes. homesChest starts most tests on the homes chest, with Steve owning "base" and an
 * empty message log. slot() renders an item as "MATERIAL name", so one assertion checks the icon
 * and the label together.
 */
package me.si.sihome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ChestMenuTest extends ServerTestBase {

    private Player steve;

    /** Steve with the home "base" in slot 10, on the homes chest. */
    private void homesChest(Object... settings) throws Exception {
        // Settings are flat key, value pairs, and the two extra places append gui.type CHEST after
        // the caller's pairs.
        Object[] chest = java.util.Arrays.copyOf(settings, settings.length + 2);
        chest[settings.length] = "gui.type";
        chest[settings.length + 1] = "CHEST";
        start(chest);
        steve = join("Steve");
        steve.performCommand("sethome base");
        steve.performCommand("homes");
        // Reading the log here empties it, which lets later tests assert with startsWith on the
        // first message of their own clicks.
        seen(steve);
    }

    private void click(int slot) {
        steve.click(slot, ClickType.LEFT);
    }

    /** The material and name of a slot of the open chest. */
    private String slot(int slot) {
        // An empty slot gives a null item, so emptiness is checked with getItem directly, as for
        // slot 53.
        ItemStack item = steve.getOpenInventory().getTopInventory().getItem(slot);
        return item.getType() + " " + PlainTextComponentSerializer.plainText().serialize(item.getItemMeta().displayName());
    }

    private String icon() {
        return plugin.getHomeManager().getHome(steve.getUniqueId(), "base").getIcon();
    }

    @Test
    void theFirstPageShowsMoreAndThePagesGoOnAndBack() throws Exception {
        homesChest();
        // Slot 14 holds Home 5, and slot 15, the first slot past the start-up limit, shows Locked;
        // slot 26 is filler while there is no further page.
        assertEquals("WHITE_BED base", slot(10));
        assertEquals("OAK_SIGN Home 5", slot(14));
        assertEquals("GRAY_STAINED_GLASS_PANE Locked", slot(15));
        assertEquals("LIGHT_GRAY_STAINED_GLASS_PANE  ", slot(26));

        // At a limit of 40, slot 22 opens a 54-slot view whose slot 34 is Home 21, so 21 homes fit
        // a page. Page two then covers homes 22 to 42, and its slot 34, home 42, is past 40 and
        // shows Locked. The last page leaves slot 53 empty.
        steve.setPermission("sihome.limit.40", true);
        steve.performCommand("homes");
        assertEquals("ARROW Next Page", slot(26));
        click(22);
        assertEquals(54, steve.getOpenInventory().getTopInventory().getSize());
        assertEquals("OAK_SIGN Home 21", slot(34));
        click(53);
        assertEquals("GRAY_STAINED_GLASS_PANE Empty", slot(10));
        assertEquals("GRAY_STAINED_GLASS_PANE Locked", slot(34));
        assertEquals("ARROW Previous Page", slot(45));
        assertNull(steve.getOpenInventory().getTopInventory().getItem(53));
        click(45);
        assertEquals("WHITE_BED base", slot(10));
        assertEquals("OAK_SIGN Home 21", slot(34));
    }

    @Test
    void theHeaderRunsItsCommandWhenEnabled() throws Exception {
        // Slot 4, the header, runs its command only after the chest-gui setting is turned on; here
        // that command is the default-name sethome. The setting applies to the chest that is
        // already open.
        homesChest();
        click(4);
        assertFalse(seen(steve).contains("Home home set."));
        plugin.getChestGui().set("chest-menu.decoration.header.command.enabled", true);
        click(4);
        assertTrue(seen(steve).startsWith("Home home set."));
    }

    /**
     * Right click opens the manage chest, and shift-right opens the delete confirmation, whose
     * slot 11 cancels. Steve is moved away first, so the zero-delay left-click teleport visibly
     * returns him to 0.5 64 0.5 after the chest closes.
     */
    @Test
    void eachClickTypeTakesItsAction() throws Exception {
        homesChest("teleport.delay", 0);
        steve.click(10, ClickType.SHIFT_LEFT);
        assertTrue(seen(steve).startsWith("chest: Homes"));
        steve.click(10, ClickType.RIGHT);
        assertTrue(seen(steve).startsWith("chest: Base"));
        click(26);
        steve.click(10, ClickType.SHIFT_RIGHT);
        assertTrue(seen(steve).contains("chest: Delete Base?"));
        click(11);
        click(26);
        steve.move(new Location(server.getWorld("world"), 20.5, 64, 20.5));
        click(10);
        assertTrue(seen(steve).contains("chest closed\nteleported to world 0.5 64.0 0.5"));
    }

    @Test
    void anEmptySlotSetsAHome() throws Exception {
        // The empty slot sets a home named home2 and reopens the chest, showing the new home there
        // with the default WHITE_BED icon.
        homesChest();
        click(11);
        assertTrue(seen(steve).startsWith("Home home2 set.\nchest: Homes"));
        assertEquals("WHITE_BED home2", slot(11));
    }

    @Test
    void manageTeleportsAndGoesBack() throws Exception {
        homesChest("teleport.delay", 0);
        steve.click(10, ClickType.RIGHT);
        // Slot 26 of the manage chest leads back to the homes chest, as the Show More lever in
        // slot 22 shows; slot 11 of the manage chest teleports.
        click(26);
        assertEquals("LEVER Show More", slot(22));
        steve.click(10, ClickType.RIGHT);
        steve.move(new Location(server.getWorld("world"), 20.5, 64, 20.5));
        click(11);
        assertEquals(0.5, steve.getLocation().getX());
    }

    @Test
    void renameTakesTheSignEditorsText() throws Exception {
        homesChest();
        steve.performCommand("sethome camp");
        steve.click(10, ClickType.RIGHT);
        // A taken name, camp, is refused and the manage chest reopens; the second sign text
        // renames base to hut, which manage slot 4 then shows.
        click(13);
        steve.typeSign("camp");
        click(13);
        steve.typeSign("hut");
        assertTrue(seen(steve).contains("You already have a home named camp.\nchest: Base"));
        assertEquals("WHITE_BED hut", slot(4));
        assertTrue(plugin.getHomeManager().hasHome(steve.getUniqueId(), "hut"));
    }

    @Test
    void changeIconPagesSearchesChoosesSetsTheDefaultAndGoesBack() throws Exception {
        homesChest();
        steve.click(10, ClickType.RIGHT);
        // In the icon chooser, slots 50 and 48 page forward and back and 45 searches by sign text.
        // Choosing an icon stores it and returns to the manage chest; 46 restores WHITE_BED and 53
        // goes back.
        click(15);
        assertEquals("ANVIL Anvil", slot(10));
        click(50);
        assertEquals("OAK_LOG Oak Log", slot(10));
        click(48);
        assertEquals("ANVIL Anvil", slot(10));
        click(45);
        steve.typeSign("planks");
        assertEquals("OAK_PLANKS Oak Planks", slot(10));
        click(10);
        assertEquals("OAK_PLANKS", icon());
        assertEquals("OAK_PLANKS base", slot(4));

        click(15);
        click(46);
        assertEquals("WHITE_BED", icon());
        click(15);
        click(53);
        assertEquals("NAME_TAG Rename", slot(13));

        // With no slot list the icons are laid out from slot 0, so the first icon of page two
        // lands there rather than in slot 10.
        plugin.getChestGui().set("chest-change-icon.items.slots", java.util.List.of());
        click(15);
        click(50);
        assertEquals("OAK_LOG Oak Log", slot(0));
    }

    @Test
    void deleteCancelsOrConfirms() throws Exception {
        homesChest();
        steve.click(10, ClickType.RIGHT);
        // Slot 22 asks to delete. In the confirmation, slot 11 cancels back to the manage chest,
        // and slot 15 deletes the home and reopens the homes chest.
        click(22);
        click(11);
        assertEquals("ENDER_PEARL Teleport", slot(11));
        click(22);
        click(15);
        assertTrue(seen(steve).contains("Home base deleted.\nchest: Homes"));
        assertFalse(plugin.getHomeManager().hasHome(steve.getUniqueId(), "base"));
    }

    @Test
    void bothGivesDialogsToNewClientsAndChestsToOldOnes() throws Exception {
        // With ViaVersion present, BOTH decides per client: protocol 771 gets the chest, while a
        // player who joined the normal way gets a dialog.
        startWith(new String[] {"ViaVersion"}, "gui.type", "BOTH");
        Player old = server.player("Old");
        old.setProtocolVersion(771);
        server.join(old);
        old.performCommand("homes");
        assertTrue(seen(old).startsWith("chest: Homes"));
        Player current = server.join("Current", false);
        current.performCommand("homes");
        assertTrue(seen(current).startsWith("dialog: Homes"));
    }

    @Test
    void bothWithoutViaVersionFollowsTheServersVersion() throws Exception {
        // Without ViaVersion the server version decides: 1.21.6 gives the chest and 1.21.7 gives
        // the dialog.
        start("gui.type", "BOTH");
        steve = join("Steve");
        server.setMinecraftVersion("1.21.6");
        steve.performCommand("homes");
        assertTrue(seen(steve).startsWith("chest: Homes"));
        server.setMinecraftVersion("1.21.7");
        steve.performCommand("homes");
        assertTrue(seen(steve).startsWith("dialog: Homes"));
    }

    @Test
    void noMenuAnswersWithTheUsage() throws Exception {
        start("gui.type", "NONE");
        steve = join("Steve");
        steve.performCommand("homes");
        assertEquals("Usage: /home <name>", seen(steve));
    }
}
