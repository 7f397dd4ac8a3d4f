/*
 * Smoke test of a plain start. The plugin must log that it enabled, write its default data files
 * and language folder, and answer each of its six commands.
 */
package me.si.sihome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class SihomeTest extends ServerTestBase {

    @Test
    void enablesSavesItsFilesAndAnswersItsSixCommands() throws Exception {
        start();
        assertTrue(server.getOutput().contains("[INFO] [SiHome] SiHome enabled successfully."));
        File data = folder.resolve("plugins/SiHome").toFile();
        // Each default file must exist in the data folder; passing the name as the assertion
        // message makes a failure name the missing file.
        for (String file : List.of("config.yml", "dialog-gui.yml", "chest-gui.yml", "sprite-mapping.yml", "homes.yml")) {
            assertTrue(new File(data, file).isFile(), file);
        }
        // The messages folder must hold exactly thirteen language files after the first start.
        assertEquals(13, new File(data, "messages").list().length);

        Player steve = join("Steve");
        steve.performCommand("sethome base");
        // Replies are read through seen, which clears them, so each check covers one command only.
        assertEquals("Home base set.", seen(steve));
        steve.performCommand("homes");
        // Both /homes and /home with no name open the homes dialog, which the player records as a
        // line starting with "dialog: " and its title.
        assertTrue(seen(steve).startsWith("dialog: Homes"));
        steve.performCommand("home");
        assertTrue(seen(steve).startsWith("dialog: Homes"));
        // With only one argument, renamehome prints its usage instead of renaming anything.
        steve.performCommand("renamehome base");
        assertEquals("Usage: /renamehome <old> <new>", seen(steve));
        // delhome without a name also answers with usage.
        steve.performCommand("delhome");
        assertEquals("Usage: /delhome <name>", seen(steve));
        // sihome without the reload subcommand only prints its usage.
        steve.performCommand("sihome");
        assertEquals("Usage: /sihome reload", seen(steve));
    }
}
