/*
 * Runs each home command through the test server and checks the exact sequence of messages the
 * player receives, then the stored Home through HomeManager. Tests pass config overrides to start
 * as flat key, value pairs. They also change plugin.getConfig() mid-test, and the commands pick up
 * the change without a reload. walk keeps y at 64, and the join spot's x and z of 0.5 become the
 * first home's coordinates.
 */
package me.si.sihome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.si.sihome.model.Home;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class CommandsTest extends ServerTestBase {

    private Home home(Player player, String name) {
        return plugin.getHomeManager().getHome(player.getUniqueId(), name);
    }

    private void walk(Player player, String world, double x, double z) {
        player.move(new Location(server.getWorld(world), x, 64, z));
    }

    @Test
    void sethomeSetsNamedAndDefaultHomes() throws Exception {
        start();
        Player steve = join("Steve");
        // A bare sethome uses the name home. Slots count from 0 in the order homes are set, so
        // base, the second home, gets slot 1.
        steve.performCommand("sethome");
        steve.performCommand("sethome base");
        assertEquals("Home home set.\nHome base set.", seen(steve));
        Home base = home(steve, "base");
        assertEquals(1, base.getSlot());
        assertEquals("WHITE_BED", base.getIcon());
        assertEquals("world", base.getWorld());
    }

    @Test
    void homeTeleportsToAHome() throws Exception {
        // A delay of 0 makes the teleport happen within the command, so the position can be
        // asserted at once.
        start("teleport.delay", 0);
        Player steve = join("Steve");
        steve.performCommand("sethome base");
        walk(steve, "world", 40.5, 40.5);
        steve.performCommand("home base");
        assertEquals(0.5, steve.getLocation().getX());
        assertTrue(seen(steve).endsWith("Teleported to base."));
    }

    @Test
    void delhomeDeletesAHome() throws Exception {
        start();
        Player steve = join("Steve");
        steve.performCommand("sethome base");
        steve.performCommand("delhome base");
        steve.performCommand("home base");
        assertEquals("Home base set.\nHome base deleted.\nYou have no home named base.", seen(steve));
    }

    @Test
    void renamehomeRenamesAndRefusesATakenName() throws Exception {
        start();
        Player steve = join("Steve");
        steve.performCommand("sethome a");
        steve.performCommand("sethome b");
        seen(steve);
        // Renaming keeps the slot, so c still has a's slot 0; renaming onto an existing name is
        // refused.
        steve.performCommand("renamehome a c");
        steve.performCommand("renamehome c b");
        assertEquals("Home a renamed to c.\nYou already have a home named b.", seen(steve));
        assertEquals(0, home(steve, "c").getSlot());
    }

    @Test
    void sihomeReloadNeedsAdminAndReadsTheConfigAgain() throws Exception {
        start();
        Player steve = join("Steve");
        steve.performCommand("sihome reload");
        assertEquals("You do not have permission to do that.", seen(steve));

        // The file is edited on disk after start-up, so only sihome reload can bring the new limit
        // of 1 into effect for Steve.
        File file = folder.resolve("plugins/SiHome/config.yml").toFile();
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set("home-limits.default", 1);
        config.save(file);
        Player admin = server.join("Admin", true);
        admin.performCommand("sihome reload");
        assertEquals("SiHome reloaded.", seen(admin));
        assertEquals(1, plugin.getHomeManager().getHomeLimit(steve));
    }

    @Test
    void commandsAreForPlayersOnly() throws Exception {
        start();
        // The console is refused, and the refusal shows up in the server output rather than in a
        // player's log.
        server.dispatchCommand(server.getConsoleSender(), "homes");
        assertTrue(server.getOutput().contains("[CONSOLE] Only players can use this command."));
    }

    @Test
    void tabCompletionListsOwnHomesAndAnAdminsPlayerHomes() throws Exception {
        start();
        Player steve = join("Steve");
        steve.performCommand("sethome base");
        steve.performCommand("sethome mine");
        // A player completes only his own home names. An admin who types a player name and a colon
        // gets that player's homes, and a partial player name completes to the "Steve:" prefix.
        assertEquals(List.of("mine"), server.tabComplete(steve, "home m"));
        Player admin = server.join("Admin", true);
        assertEquals(List.of("Steve:base", "Steve:mine"), server.tabComplete(admin, "home Steve:"));
        assertEquals(List.of("Steve:"), server.tabComplete(admin, "sethome St"));
    }

    @Test
    void theHomeLimitComesFromTheDefaultAndLimitPermissions() throws Exception {
        // With a default of 1 the second home is refused; granting sihome.limit.2 lets the retry
        // through.
        start("home-limits.default", 1);
        Player steve = join("Steve");
        steve.performCommand("sethome a");
        steve.performCommand("sethome b");
        steve.setPermission("sihome.limit.2", true);
        steve.performCommand("sethome b");
        assertEquals("Home a set.\nYou have reached your limit of 1 homes.\nHome b set.", seen(steve));
    }

    @Test
    void movingAHomeNeedsConfirmationAndKeepsItsSlotAndIcon() throws Exception {
        start();
        Player steve = join("Steve");
        steve.performCommand("sethome a");
        steve.performCommand("sethome b");
        plugin.getHomeManager().setHomeIcon(steve.getUniqueId(), "b", "DIAMOND");
        walk(steve, "world", 9.5, 9.5);
        // The first sethome onto an existing name only asks for confirmation and leaves x at 0.5.
        // Repeating it moves b to 9.5 and keeps slot 1 and the DIAMOND icon.
        steve.performCommand("sethome b");
        assertEquals(0.5, home(steve, "b").getX());
        steve.performCommand("sethome b");
        assertTrue(seen(steve).endsWith("Home b exists. Run the command again to move it here.\nHome b set."));
        Home moved = home(steve, "b");
        assertEquals(9.5, moved.getX());
        assertEquals(1, moved.getSlot());
        assertEquals("DIAMOND", moved.getIcon());
    }

    @Test
    void unsafeSpotsFollowTheSethomeAndTeleportModes() throws Exception {
        start("teleport.delay", 0, "teleport.cooldown", 0, "unsafe-sethome.mode", "DENY", "unsafe-teleport.mode", "CONFIRM");
        // Lava at y 63, under the join spot, makes the place where Steve stands unsafe.
        server.getWorld("world").setType(0, 63, 0, Material.LAVA);
        Player steve = join("Steve");
        steve.performCommand("sethome lava");
        assertEquals("This spot is not safe for a home.", seen(steve));

        // In CONFIRM mode the first run warns and the second sets the home anyway. unsafe-teleport
        // CONFIRM works the same way for /home, and DENY refuses outright.
        plugin.getConfig().set("unsafe-sethome.mode", "CONFIRM");
        steve.performCommand("sethome lava");
        steve.performCommand("sethome lava");
        assertEquals("This spot is not safe. Run the command again to set lava anyway.\nHome lava set.", seen(steve));

        walk(steve, "world", 5.5, 5.5);
        steve.performCommand("home lava");
        assertEquals("Home lava is not safe. Run the command again to go anyway.", seen(steve));
        steve.performCommand("home lava");
        assertTrue(seen(steve).endsWith("Teleported to lava."));

        plugin.getConfig().set("unsafe-teleport.mode", "DENY");
        // Steve is walked off again because the previous teleport left him standing on the home.
        walk(steve, "world", 5.5, 5.5);
        steve.performCommand("home lava");
        assertEquals("That home is not safe to teleport to.", seen(steve));
    }

    @Test
    void blacklistedWorldsRefuseHomesUnlessBypassed() throws Exception {
        // The blacklist names the world flat; sethome there fails until Steve has
        // sihome.bypass.world-blacklist.
        start("world.blacklist.worlds", List.of("flat"));
        Player steve = join("Steve");
        walk(steve, "flat", 0.5, 0.5);
        steve.performCommand("sethome base");
        steve.setPermission("sihome.bypass.world-blacklist", true);
        steve.performCommand("sethome base");
        assertEquals("Homes cannot be used in this world.\nHome base set.", seen(steve));
    }

    @Test
    void theNameFilterRefusesBlockedCharactersUnlessTurnedOff() throws Exception {
        start();
        Player steve = join("Steve");
        steve.performCommand("sethome a/b");
        plugin.getConfig().set("home.name-filter.enabled", false);
        steve.performCommand("sethome a/b");
        // a.b stays invalid with the filter off, so the dot is refused by a rule outside that
        // filter, while a/b is refused only by the filter.
        steve.performCommand("sethome a.b");
        assertEquals("a/b is not a valid home name.\nHome a/b set.\na.b is not a valid home name.", seen(steve));
    }

    @Test
    void homesPastALoweredLimitAreLocked() throws Exception {
        start("teleport.delay", 0, "home-limits.default", 2);
        Player steve = join("Steve");
        steve.performCommand("sethome a");
        steve.performCommand("sethome b");
        // Lowering the limit after both homes exist leaves b, in slot 1, past the new limit of 1.
        // /home therefore refuses b, while a in slot 0 still works.
        plugin.getConfig().set("home-limits.default", 1);
        seen(steve);
        steve.performCommand("home b");
        assertEquals("Home b is past your home limit.", seen(steve));
        steve.performCommand("home a");
        assertTrue(seen(steve).endsWith("Teleported to a."));
    }

    @Test
    void adminsNameAnotherPlayersHomes() throws Exception {
        start("home-limits.default", 1);
        Player steve = join("Steve");
        steve.performCommand("sethome base");
        Player admin = server.join("Admin", true);
        // HomeTarget.of reads Steve:attic as Steve's home attic. It is set even though Steve
        // already has one home under a default limit of 1, and an unknown player name answers
        // player-not-found.
        admin.performCommand("sethome Steve:attic");
        admin.performCommand("delhome Ghost:x");
        assertEquals("Home attic set.\nNo player named Ghost was found.", seen(admin));
        assertNotNull(home(steve, "attic"));

        // Without sihome.admin.delhome the colon is not read as a player prefix, so Admin:x is
        // looked up as one of Steve's own home names.
        steve.performCommand("delhome Admin:x");
        assertTrue(seen(steve).endsWith("You have no home named Admin:x."));
    }

    @Test
    void homesAreReadBackAfterARestart() throws Exception {
        start();
        Player steve = join("Steve");
        walk(steve, "world", 7.5, 3.5);
        steve.performCommand("sethome base");
        join("Alex").performCommand("sethome camp");
        // Stopping the server and starting it again makes the homes come from storage instead of
        // from the previous run's memory.
        server.stop();

        start();
        Home base = home(join("Steve"), "base");
        assertEquals(7.5, base.getX());
        assertEquals(3.5, base.getZ());
        // Each player's stored section is keyed by his UUID string and holds only player-name and
        // his own homes, so Alex's camp is kept elsewhere.
        Map<?, ?> stored = (Map<?, ?>) plugin.getHomeStorage().getAllHomes().get(steve.getUniqueId().toString());
        assertEquals(Set.of("player-name", "base"), stored.keySet());
    }
}
