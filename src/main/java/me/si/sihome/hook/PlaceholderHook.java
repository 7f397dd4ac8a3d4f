/*
 * Exposes a player's homes to PlaceholderAPI under the sihome identifier, for example
 * %sihome_home_count% or %sihome_home_2_world%. Each request fetches the player's home list from
 * the home manager. It answers the fixed names first, then parses the numbered home_<n>[_<field>]
 * form.
 */
package me.si.sihome.hook;

import java.util.List;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.si.sihome.Sihome;
import me.si.sihome.model.Home;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlaceholderHook extends PlaceholderExpansion {
    private final Sihome plugin;

    public PlaceholderHook(Sihome plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "sihome";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getPluginMeta().getVersion();
    }

    /**
     * Returning true keeps the expansion registered when PlaceholderAPI reloads.
     */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public @Nullable String onPlaceholderRequest(@Nullable Player player, @NotNull String params) {
        // Requests made without a player resolve to an empty string.
        if (player == null) return "";
        List<Home> homes = plugin.getHomeManager().getHomes(player.getUniqueId());

        // The fixed names are checked before the home_ prefix test, so home_count and home_limit
        // never reach the numbered parsing.
        if (params.equalsIgnoreCase("home_count")) {
            return String.valueOf(homes.size());
        }
        if (params.equalsIgnoreCase("home_limit")) {
            return String.valueOf(plugin.getHomeManager().getHomeLimit(player));
        }
        if (params.equalsIgnoreCase("has_home")) {
            return String.valueOf(!homes.isEmpty());
        }
        if (params.equalsIgnoreCase("first_home")) {
            if (homes.isEmpty()) return "none";
            return homes.get(0).getName();
        }
        if (params.equalsIgnoreCase("last_home")) {
            if (homes.isEmpty()) return "none";
            return homes.get(homes.size() - 1).getName();
        }
        if (params.equalsIgnoreCase("free_slots")) {
            // The result is clamped at zero, so a player over the limit shows 0: a limit of 3 with
            // 5 homes gives -2, which prints as 0.
            int free = plugin.getHomeManager().getHomeLimit(player) - homes.size();
            return String.valueOf(Math.max(free, 0));
        }

        // A null return, unlike the none strings, tells PlaceholderAPI that this expansion does
        // not handle the placeholder.
        if (!params.startsWith("home_")) {
            return null;
        }

        // Format: home_<number>[_<field>], numbers are 1-based
        String[] split = params.split("_");
        // split drops trailing empty pieces, so a bare home_ gives one piece and resolves to none.
        if (split.length < 2) return "none";

        int index;
        try {
            index = Integer.parseInt(split[1]);
        } catch (NumberFormatException e) {
            return "none";
        }

        // Out-of-range numbers still answer the exists field with false, so home_9_exists works as
        // a yes/no test for a player with fewer homes.
        if (index <= 0 || index > homes.size()) {
            if (split.length >= 3 && split[2].equalsIgnoreCase("exists")) return "false";
            return "none";
        }

        Home home = homes.get(index - 1);

        if (split.length == 2) {
            return home.getName();
        }

        switch (split[2].toLowerCase()) {
            case "exists":
                return "true";
            case "world":
                return home.getWorld();
            case "x":
                // Coordinates are cast to int, which truncates toward zero: an x of -3.7 shows as
                // -3.
                return String.valueOf((int) home.getX());
            case "y":
                return String.valueOf((int) home.getY());
            case "z":
                return String.valueOf((int) home.getZ());
            case "location":
                return home.getWorld() + " " + (int) home.getX() + " " + (int) home.getY() + " " + (int) home.getZ();
            default:
                return "none";
        }
    }
}
