package me.si.sihome;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts SiHome on the stand-in server in a temporary folder, with its bundled
 * config.yml and the settings a test changes (the update checker off unless set).
 */
abstract class ServerTestBase {

    /**
     * A fresh folder for each test; a restart within one test reuses it.
     */
    @TempDir
    Path folder;
    Server server;
    Sihome plugin;

    void start(Object... settings) throws Exception {
        startWith(new String[0], settings);
    }

    /**
     * settings are key, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
     */
    void startWith(String[] hostPlugins, Object... settings) throws Exception {
        server = new Server(folder.toFile(), hostPlugins);
        YamlConfiguration config = YamlConfiguration.loadConfiguration(
                new File(ServerTestBase.class.getResource("/config.yml").toURI()));
        // Set before the test's pairs, so a test may turn the checker back on.
        config.set("update-checker.enabled", false);
        for (int i = 0; i < settings.length; i += 2) config.set((String) settings[i], settings[i + 1]);
        // Written before the plugin loads, so it starts with these settings.
        config.save(folder.resolve("plugins/SiHome/config.yml").toFile());
        plugin = (Sihome) server.loadPlugin(ServerTestBase.class.getClassLoader());
        server.enablePlugins();
    }

    @AfterEach
    void stopServer() {
        // server is null when a test failed before starting it.
        if (server != null) server.stop();
    }

    Player join(String name) {
        return server.join(name, false);
    }

    /** Presses a dialog button, with inputs given as pairs: "home_name", "camp". */
    static void press(Player player, int button, String... inputs) {
        Map<String, String> typed = new HashMap<>();
        for (int i = 0; i < inputs.length; i += 2) typed.put(inputs[i], inputs[i + 1]);
        player.press(button, typed);
    }

    /** What the player was shown since the last call, a line each. */
    static String seen(Player player) {
        // Clears what was shown, so each call returns only new lines, or "" if there were none.
        String lines = String.join("\n", player.shown());
        player.shown().clear();
        return lines;
    }
}
