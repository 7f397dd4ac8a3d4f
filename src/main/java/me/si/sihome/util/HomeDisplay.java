package me.si.sihome.util;

import java.util.Locale;

import org.bukkit.Material;

/**
 * How home and material names are shown in the menus.
 */
public final class HomeDisplay {

    private HomeDisplay() {
    }

    /** The name with its first letter upper-case: "base" is shown as "Base". */
    public static String formatHomeName(String name) {
        if (name == null || name.isEmpty()) return name;
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /** WHITE_BED is shown as "White Bed". */
    public static String formatMaterialName(Material material) {
        StringBuilder builder = new StringBuilder();
        for (String word : material.name().toLowerCase(Locale.ROOT).split("_")) {
            if (builder.length() > 0) builder.append(' ');
            builder.append(formatHomeName(word));
        }
        return builder.toString();
    }
}
