/*
 * Walks through the dialog menus by pressing numbered buttons and reading the dialog's
 * description; buttons() keeps only the button lines. Each line shows the label and the action
 * string, so tests can check the action's arguments too. manageBase leaves Steve on the manage
 * dialog of base with a cleared log.
 */
package me.si.sihome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class DialogMenuTest extends ServerTestBase {

    private Player steve;

    /** Steve with the home "base", on the manage dialog of it. */
    private void manageBase(Object... settings) throws Exception {
        start(settings);
        steve = join("Steve");
        steve.performCommand("sethome base");
        steve.performCommand("homes");
        // On the homes dialog, button 1 is the first slot, which is where base sits.
        press(steve, 1);
        seen(steve);
    }

    private List<String> buttons() {
        return steve.getDialog().describe().stream().filter(line -> line.startsWith("  button")).toList();
    }

    private String icon() {
        return plugin.getHomeManager().getHome(steve.getUniqueId(), "base").getIcon();
    }

    @Test
    void theHomesListShowsOccupiedEmptyAndLockedSlotsAndShowsMore() throws Exception {
        start("home-limits.default", 4);
        steve = join("Steve");
        steve.performCommand("sethome base");
        steve.performCommand("homes");
        // The action strings carry the slot, then the page. With a limit of 4, page 0 shows slots
        // 0 to 2, and Show More leads to page 1.
        assertEquals(List.of(
                "  button 1: [block/white_wool] Base -> sihome:home_manage/0/0",
                "  button 2: Home 2 -> sihome:home_empty/1/0",
                "  button 3: Home 3 -> sihome:home_empty/2/0",
                "  button 4: Show More -> sihome:home_page/1"), buttons());

        press(steve, 4);
        List<String> more = buttons();
        // Page 1 has ten buttons. Slot 3, shown as button 4, is the last slot within the limit of
        // 4, so button 5 shows Locked and has no action.
        assertEquals(10, more.size());
        assertEquals("  button 4: Home 4 -> sihome:home_empty/3/1", more.get(3));
        assertEquals("  button 5: Locked -> no action", more.get(4));
    }

    @Test
    void anEmptySlotSetsAHome() throws Exception {
        start();
        steve = join("Steve");
        steve.performCommand("homes");
        press(steve, 2);
        assertTrue(seen(steve).contains("Home home2 set.\ndialog: Homes"));
        assertTrue(plugin.getHomeManager().hasHome(steve.getUniqueId(), "home2"));
    }

    @Test
    void manageTeleportsToTheHomeAndGoesBack() throws Exception {
        manageBase("teleport.delay", 0);
        // Button 5 of the manage dialog returns to the homes list; button 1 of the manage dialog
        // teleports after the dialog closes.
        press(steve, 5);
        assertTrue(seen(steve).startsWith("dialog: Homes"));
        press(steve, 1);
        steve.move(new Location(server.getWorld("world"), 20.5, 64, 20.5));
        press(steve, 1);
        assertTrue(seen(steve).contains("dialog closed\nteleported to world 0.5 64.0 0.5"));
    }

    @Test
    void renameRefusesATakenOrInvalidNameAndRenames() throws Exception {
        manageBase();
        steve.performCommand("sethome camp");
        press(steve, 3);
        assertTrue(seen(steve).contains("input home_name (New Name): Base"));
        // Inputs are passed as a key and a value. A taken name leaves base unrenamed, and an
        // invalid one reopens Rename Home. hut renames base and opens its manage dialog under the
        // new title.
        press(steve, 1, "home_name", "camp");
        assertTrue(plugin.getHomeManager().hasHome(steve.getUniqueId(), "base"));
        press(steve, 1, "home_name", "bad.name");
        assertTrue(seen(steve).contains("bad.name is not a valid home name.\ndialog: Rename Home"));
        press(steve, 1, "home_name", "hut");
        assertTrue(seen(steve).startsWith("dialog: Hut"));
        assertTrue(plugin.getHomeManager().hasHome(steve.getUniqueId(), "hut"));
        assertTrue(plugin.getHomeManager().hasHome(steve.getUniqueId(), "camp"));
    }

    @Test
    void changeIconSearchesChoosesSetsTheDefaultAndGoesBack() throws Exception {
        manageBase();
        press(steve, 2);
        // The search input filters the icons. Choosing one stores it, shows an action bar notice
        // and returns to the homes list, not to the manage dialog.
        press(steve, 1, "search", "oak");
        assertEquals("  button 4: [block/oak_log] Oak Log -> sihome:icon/oak_log/0", buttons().get(3));
        press(steve, 4);
        assertTrue(seen(steve).contains("action bar: Home icon updated.\ndialog: Homes"));
        assertEquals("OAK_LOG", icon());

        press(steve, 1);
        press(steve, 2);
        // After reopening the manage dialog and then the icon dialog, button 2 there restores the
        // default WHITE_BED.
        press(steve, 2);
        assertEquals("WHITE_BED", icon());
        press(steve, 2);
        seen(steve);
        press(steve, 3);
        assertTrue(seen(steve).startsWith("dialog: Base"));
    }

    @Test
    void deleteCancelsOrConfirms() throws Exception {
        manageBase();
        press(steve, 4);
        assertTrue(seen(steve).startsWith("dialog: Delete Base?"));
        press(steve, 1);
        assertTrue(seen(steve).startsWith("dialog: Base"));
        press(steve, 4);
        press(steve, 2);
        assertFalse(plugin.getHomeManager().hasHome(steve.getUniqueId(), "base"));
        // After deletion the homes list looks like one with no homes, ending with the empty Home 3
        // and Show More.
        assertTrue(seen(steve).endsWith("Home 3 -> sihome:home_empty/2/0\n  button 4: Show More -> sihome:home_page/1"));
    }
}
