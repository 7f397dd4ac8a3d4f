/*
 * Checks the three optional integrations: a WorldGuard region flag, the PlaceholderAPI
 * placeholders and the update checker. startWith brings up the listed plugins alongside this one.
 * logged counts the server output lines that contain a text, so a test can tell one warning from
 * several.
 */
package me.si.sihome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.nio.file.Files;
import java.nio.file.Path;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class HooksTest extends ServerTestBase {

    private void denyRegion() {
        // The region spans x and z from 10 to 20 and y from 60 to 80 in world, and its sihome flag
        // is set to deny.
        ProtectedRegion region = new ProtectedRegion(BlockVector3.at(10, 60, 10), BlockVector3.at(20, 80, 20));
        region.setFlag(WorldGuard.getInstance().getFlagRegistry().get("sihome"), "deny");
        WorldGuard.getInstance().getPlatform().getRegionContainer()
                .get(BukkitAdapter.adapt(server.getWorld("world"))).addRegion(region);
    }

    private void walk(Player player, double x, double y, double z) {
        player.move(new Location(server.getWorld("world"), x, y, z));
    }

    private long logged(String text) {
        return server.getOutput().stream().filter(line -> line.contains(text)).count();
    }

    @Test
    void aDenyRegionRefusesSethomeAndHomeInsideItUnlessBypassed() throws Exception {
        startWith(new String[] {"WorldGuard"}, "teleport.delay", 0, "teleport.cooldown", 0);
        Player steve = join("Steve");
        walk(steve, 15.5, 64, 15.5);
        // inside is set before the region exists. The later /home inside therefore tests the check
        // on the destination, made while Steve stands outside at 30.5.
        steve.performCommand("sethome inside");
        denyRegion();
        steve.performCommand("sethome again");
        walk(steve, 30.5, 64, 30.5);
        steve.performCommand("sethome outside");
        steve.performCommand("home inside");
        assertEquals("Home inside set.\nHomes cannot be used in this region.\nHome outside set.\n"
                + "Homes cannot be used in this region.", seen(steve));

        // The bypass permission lets the same teleport through.
        steve.setPermission("sihome.bypass.worldguard", true);
        steve.performCommand("home inside");
        assertTrue(seen(steve).endsWith("Teleported to inside."));
    }

    @Test
    void turningTheWorldGuardHookOffLeavesRegionsAlone() throws Exception {
        // With the hook off the region is ignored, even though it exists before Steve sets the
        // home.
        startWith(new String[] {"WorldGuard"}, "hooks.worldguard.enabled", false);
        denyRegion();
        Player steve = join("Steve");
        walk(steve, 15.5, 64, 15.5);
        steve.performCommand("sethome inside");
        assertEquals("Home inside set.", seen(steve));
    }

    @Test
    void placeholdersAnswerFromThePlayersHomes() throws Exception {
        startWith(new String[] {"PlaceholderAPI"});
        Player steve = join("Steve");
        // With no homes the count is 0, first_home is none, and the free slots equal the limit of
        // 5.
        assertEquals("0 false none 5", PlaceholderAPI.setPlaceholders(steve,
                "%sihome_home_count% %sihome_has_home% %sihome_first_home% %sihome_free_slots%"));
        steve.performCommand("sethome base");
        walk(steve, 30.5, 64, -4.5);
        steve.performCommand("sethome mine");
        // Two homes against a limit of 5 leave 3 free slots; first and last follow the order the
        // homes were set in.
        assertEquals("2 5 true base mine 3", PlaceholderAPI.setPlaceholders(steve, "%sihome_home_count% "
                + "%sihome_home_limit% %sihome_has_home% %sihome_first_home% %sihome_last_home% %sihome_free_slots%"));
        // Numbered placeholders count from 1 in the order homes were set. The coordinates drop the
        // fraction toward zero, so 30.5 shows as 30 and -4.5 as -4, not -5. A missing third home
        // gives false and none.
        assertEquals("mine world 30 64 -4 world 30 64 -4 true false none", PlaceholderAPI.setPlaceholders(steve,
                "%sihome_home_2% %sihome_home_2_world% %sihome_home_2_x% %sihome_home_2_y% %sihome_home_2_z% "
                        + "%sihome_home_2_location% %sihome_home_2_exists% %sihome_home_3_exists% %sihome_home_3%"));
    }

    @Test
    void theUpdateCheckerLogsANewerVersionAndTellsAdminsWhoJoin() throws Exception {
        // The file lists 9.9.9 ahead of 1.0.0, the running version. awaitAsync waits for the
        // background check to finish before the output is read.
        Path versions = Files.writeString(folder.resolve("versions.json"),
                "[{\"version_number\":\"9.9.9\"},{\"version_number\":\"1.0.0\"}]");
        start("update-checker.enabled", true, "update-checker.url", versions.toUri().toString());
        server.getScheduler().awaitAsync();
        assertEquals(1, logged("[WARNING] [SiHome] A new version of SiHome is available: 9.9.9 (running 1.0.0)."));
        // An ordinary player hears nothing on join, while an admin is told about the newer
        // version.
        assertEquals("", seen(join("Steve")));
        assertEquals("SiHome 9.9.9 is available.", seen(server.join("Admin", true)));
    }

    @Test
    void theRunningVersionIsNotReported() throws Exception {
        // When the only listed version is the running one, nothing is logged or sent.
        Path versions = Files.writeString(folder.resolve("versions.json"), "[{\"version_number\":\"1.0.0\"}]");
        start("update-checker.enabled", true, "update-checker.url", versions.toUri().toString());
        server.getScheduler().awaitAsync();
        assertEquals(0, logged("A new version"));
        assertEquals("", seen(server.join("Admin", true)));
    }

    @Test
    void anAddressThatDoesNotAnswerLogsOneWarning() throws Exception {
        // A local address where nothing answers gives exactly one warning naming that address, and
        // no version notice.
        start("update-checker.enabled", true, "update-checker.url", "http://127.0.0.1:9/versions");
        server.getScheduler().awaitAsync();
        assertEquals(1, logged("[WARNING] [SiHome] Could not check for updates at http://127.0.0.1:9/versions"));
        assertFalse(server.getOutput().stream().anyMatch(line -> line.contains("A new version")));
    }
}
