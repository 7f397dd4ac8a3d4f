/*
 * Checks how the message manager turns message texts into chat components and how it picks a
 * language file. Each test starts the plugin with its settings, joins a player and runs commands.
 * It then reads the replies through seen, which also clears them, so each assertion sees only the
 * lines since the previous call.
 */
package me.si.sihome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import me.si.sihome.manager.MessageManager;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class MessagesTest extends ServerTestBase {

    @Test
    void miniMessageAndLegacyTextsKeepTheirColours() throws Exception {
        start();
        MessageManager messages = plugin.getMessageManager();
        // parseText reads MiniMessage tags; compact() reduces the parsed tree to its simplest
        // equal form, so it can equal a single component built directly.
        assertEquals(Component.text("Locked", NamedTextColor.GRAY), messages.parseText("<gray>Locked</gray>").compact());
        // Legacy ampersand codes are accepted as well: &8 gives dark gray.
        assertEquals(Component.text("Homes", NamedTextColor.DARK_GRAY), messages.parseText("&8Homes").compact());
        // Consecutive codes stack on the same text: &c sets red, then &l adds bold rather than
        // replacing the colour.
        assertEquals(Component.text("Bold", NamedTextColor.RED).decorate(TextDecoration.BOLD),
                messages.parseText("&c&lBold").compact());
    }

    @Test
    void placeholdersAreReplaced() throws Exception {
        start();
        Player steve = join("Steve");
        // After the message key come search and replacement pairs, so %old% becomes base and %new%
        // becomes camp in the English text.
        plugin.getMessageManager().send(steve, "home-renamed", "%old%", "base", "%new%", "camp");
        assertEquals("Home base renamed to camp.", seen(steve));
    }

    @Test
    void theChosenLanguageAnswers() throws Exception {
        // de_de selects the German file written under plugins/SiHome/messages, so command replies
        // come from it.
        start("language", "de_de");
        Player steve = join("Steve");
        steve.performCommand("sethome base");
        assertEquals("Zuhause base gesetzt.", seen(steve));
    }

    @Test
    void aKeyMissingFromTheChosenLanguageComesFromEnglish() throws Exception {
        start("language", "de_de");
        // Removes the home-set key from the German file on disk, so that key remains only in the
        // English file.
        File file = folder.resolve("plugins/SiHome/messages/de_de.yml").toFile();
        YamlConfiguration german = YamlConfiguration.loadConfiguration(file);
        german.set("home-set", null);
        german.save(file);
        // The edit only counts after reloadPlugin, because the messages were read when the plugin
        // started.
        plugin.reloadPlugin();

        Player steve = join("Steve");
        steve.performCommand("sethome base");
        steve.performCommand("delhome base");
        // sethome falls back to the English text, while delhome, still present in German, answers
        // in German within the same session.
        assertEquals("Home base set.\nZuhause base gelöscht.", seen(steve));
    }

    @Test
    void anUnknownLanguageFallsBackToEnglishWithAWarning() throws Exception {
        // xx_xx has no file, so the start logs a warning that names en_us.yml as the replacement.
        start("language", "xx_xx");
        assertTrue(server.getOutput().contains(
                "[WARNING] [SiHome] Language file not found: xx_xx.yml - Falling back to en_us.yml"));
        Player steve = join("Steve");
        steve.performCommand("sethome base");
        // With the fallback in place, replies are the English ones.
        assertEquals("Home base set.", seen(steve));
    }
}
