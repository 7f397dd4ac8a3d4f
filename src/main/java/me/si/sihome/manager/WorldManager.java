/*
 * Decides whether a player may use a home in a location's world. The bypass permission wins first,
 * and a missing location or world is refused. Otherwise the world is allowed unless blacklisting
 * is on and its name is listed.
 */
package me.si.sihome.manager;

import java.util.List;

import me.si.sihome.Sihome;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class WorldManager {

    private final Sihome plugin;

    public WorldManager(Sihome plugin) {
        this.plugin = plugin;
    }

    public boolean canUseHome(Player player, Location location) {
        if (player.hasPermission("sihome.bypass.world-blacklist")) {
            return true;
        }

        if (location == null) {
            return false;
        }

        World world = location.getWorld();

        if (world == null) {
            return false;
        }

        if (!plugin.getConfig().getBoolean("world.blacklist.enabled", true)) {
            return true;
        }

        List<String> blacklist = plugin.getConfig().getStringList("world.blacklist.worlds");

        // The world name must match a listed name exactly, including case.
        return !blacklist.contains(world.getName());
    }
}
