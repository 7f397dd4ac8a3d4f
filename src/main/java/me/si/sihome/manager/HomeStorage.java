package me.si.sihome.manager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.si.sihome.model.Home;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Keeps player homes in homes.yml under homes.<owner UUID>.<lowercased name>, next to a
 * player-name entry for each owner, and writes the whole file after every change.
 */
public class HomeStorage {

    private final File file;
    private final YamlConfiguration config;

    /**
     * Creates an empty homes.yml when none exists, then loads it; if creating the file fails, the
     * stack trace is printed and loading still goes ahead.
     */
    public HomeStorage(File dataFolder) {
        this.file = new File(dataFolder, "homes.yml");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.config = YamlConfiguration.loadConfiguration(file);
    }

    public void saveHome(Home home) {
        // Names containing "." or "," are refused here, so sanitizeName only lowercases names that
        // pass; "Base" and "base" end up on the same key and overwrite each other.
        if (!isValidStoredHomeName(home.getName())) {
            Bukkit.getLogger().warning("Blocked saving invalid home name: " + home.getName());
            return;
        }
        String path = "homes." + home.getOwner() + "." + sanitizeName(home.getName());
        OfflinePlayer player = Bukkit.getOfflinePlayer(home.getOwner());

        // Stores the owner's last known name beside their homes, and only when the server knows
        // it; loadHomes skips this key.
        if (player.getName() != null) {
            config.set("homes." + home.getOwner() + ".player-name", player.getName());
        }
        config.set(path + ".icon", home.getIcon());
        config.set(path + ".slot", home.getSlot());
        config.set(path + ".world", home.getWorld());
        config.set(path + ".x", home.getX());
        config.set(path + ".y", home.getY());
        config.set(path + ".z", home.getZ());
        config.set(path + ".yaw", home.getYaw());
        config.set(path + ".pitch", home.getPitch());
        save();
    }

    /**
     * Sanitizes the name the same way saveHome does, so "Home" deletes the stored "home"; setting
     * null removes the whole subsection.
     */
    public void deleteHome(UUID uuid, String name) {
        config.set("homes." + uuid + "." + sanitizeName(name), null);
        save();
    }

    public void save() {
        try {
            config.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns each owner's section one level deep, so the map includes player-name and each home
     * as a nested section rather than Home objects.
     */
    public Map<String, Object> getAllHomes() {
        Map<String, Object> homes = new HashMap<>();

        ConfigurationSection section = config.getConfigurationSection("homes");
        if (section == null) {
            return homes;
        }

        for (String uuid : section.getKeys(false)) {
            homes.put(uuid, section.getConfigurationSection(uuid).getValues(false));
        }
        return homes;
    }

    public List<Home> loadHomes() {
        List<Home> homes = new ArrayList<>();
        ConfigurationSection section = config.getConfigurationSection("homes");
        if (section == null) {
            return homes;
        }

        for (String uuidString : section.getKeys(false)) {
            UUID owner;
            try {
                // Top-level keys that are not UUIDs are skipped without a warning.
                owner = UUID.fromString(uuidString);
            } catch (IllegalArgumentException ignored) {
                continue;
            }

            ConfigurationSection playerSection = section.getConfigurationSection(uuidString);
            if (playerSection == null) {
                continue;
            }

            int nextSlot = 0;
            for (String homeName : playerSection.getKeys(false)) {
                // This check runs before the player-name test, and "player-name" passes it because
                // it has no dot or comma.
                if (homeName == null || !isValidStoredHomeName(homeName)) {
                    Bukkit.getLogger().warning("Skipping invalid home name in homes.yml: " + homeName);
                    continue;
                }

                if (homeName.equalsIgnoreCase("player-name")) {
                    continue;
                }

                ConfigurationSection homeSection = playerSection.getConfigurationSection(homeName);
                if (homeSection == null) {
                    continue;
                }

                // Missing icons fall back to WHITE_BED; a missing world stays null, and missing
                // coordinates or angles read as 0.
                String icon = homeSection.getString("icon", "WHITE_BED");
                int slot = homeSection.getInt("slot", -1);
                // A missing or negative slot takes the next free position after the highest slot
                // seen so far in this owner's list, in the order the keys are returned. For
                // example, stored slots 3, missing, 7 load as 3, 4, 7.
                if (slot < 0) {
                    slot = nextSlot;
                }

                nextSlot = Math.max(nextSlot, slot + 1);

                Home home = new Home(
                        owner,
                        homeName,
                        slot,
                        icon,
                        homeSection.getString("world"),
                        homeSection.getDouble("x"),
                        homeSection.getDouble("y"),
                        homeSection.getDouble("z"),
                        (float) homeSection.getDouble("yaw"),
                        (float) homeSection.getDouble("pitch")
                );

                homes.add(home);
            }
        }

        return homes;
    }

    /**
     * Lowercases with the default locale, then strips commas and dots.
     */
    private String sanitizeName(String name) {
        return name.toLowerCase()
                .replace(",", "")
                .replace(".", "");
    }

    /**
     * Only dots and commas are rejected: a dot would split the YAML path into nested sections.
     */
    private boolean isValidStoredHomeName(String name) {
        return !name.contains(".") && !name.contains(",");
    }
}
