/*
 * Maps a Material to an atlas key and sprite key pair. Mappings are read first from an optional
 * sprite-mapping.yml in the given data folder, otherwise the pair is built from the vanilla item
 * atlas. load must run before resolve for YAML mappings to apply, and the parsed file lives in one
 * static field shared by all callers.
 */
package me.si.sihome.util;

import java.io.File;
import java.util.Locale;

import net.kyori.adventure.key.Key;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;

public final class SpriteResolver {

    private static YamlConfiguration config;

    private SpriteResolver() {
    }

    public static void load(File dataFolder) {
        File file = new File(dataFolder, "sprite-mapping.yml");
        if (!file.exists()) {
            // Clearing the field means a reload after the file is removed drops the old mappings
            // instead of keeping them.
            config = null;
            return;
        }
        config = YamlConfiguration.loadConfiguration(file);
    }

    public static Sprite resolve(Material material) {
        String name = material.name().toLowerCase(Locale.ROOT);

        // 1) explicit YAML mapping
        Sprite mapped = resolveMapped(material);
        if (mapped != null) {
            return mapped;
        }

        // 2) fallback: best-effort default atlas + sprite
        return new Sprite(
                Key.key("minecraft:items"),
                Key.key("minecraft:item/" + name)
        );
    }

    private static Sprite resolveMapped(Material material) {
        if (config == null) {
            return null;
        }

        String upperName = material.name();
        String atlas = config.getString("sprites." + upperName + ".atlas");
        String sprite = config.getString("sprites." + upperName + ".sprite");

        // fallback: try lowercase key
        if (atlas == null || sprite == null) {
            String lowerName = material.name().toLowerCase(Locale.ROOT);
            atlas = config.getString("sprites." + lowerName + ".atlas");
            sprite = config.getString("sprites." + lowerName + ".sprite");
        }

        if (atlas == null || sprite == null) {
            return null;
        }

        return new Sprite(
                Key.key(atlas),
                Key.key(sprite)
        );
    }

    public record Sprite(Key atlas, Key sprite) {
    }
}
