package me.si.sihome.command;

import java.util.UUID;

import me.si.sihome.Sihome;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * A home named in a command: "name" for the player's own home, or
 * "player:name" for another player's when the sender has sihome.admin.&lt;command&gt;.
 */
record HomeTarget(UUID owner, String name, boolean own) {

    static HomeTarget of(Sihome plugin, Player player, String argument, String command) {
        int colon = argument.indexOf(':');
        if (colon < 0 || !player.hasPermission("sihome.admin." + command)) {
            return new HomeTarget(player.getUniqueId(), argument, true);
        }

        String playerName = argument.substring(0, colon);
        for (OfflinePlayer target : Bukkit.getOfflinePlayers()) {
            if (target.getName() != null && target.getName().equalsIgnoreCase(playerName)) {
                UUID owner = target.getUniqueId();
                return new HomeTarget(owner, argument.substring(colon + 1), owner.equals(player.getUniqueId()));
            }
        }

        plugin.getMessageManager().send(player, "player-not-found", "%player%", playerName);
        return null;
    }

    /** The world blacklist and the WorldGuard flag, as /sethome and /home apply them. */
    static boolean allowedAt(Sihome plugin, Player player, Location location) {
        if (!plugin.getWorldManager().canUseHome(player, location)) {
            plugin.getMessageManager().send(player, "world-blacklisted");
            return false;
        }

        if (plugin.getWorldGuardHook() != null && !plugin.getWorldGuardHook().canUseHome(player, location)) {
            plugin.getMessageManager().send(player, "worldguard-denied");
            return false;
        }

        return true;
    }
}
