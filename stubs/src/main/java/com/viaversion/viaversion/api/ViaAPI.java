// Stand-in for ViaVersion's API: the protocol version of each online player's client.
package com.viaversion.viaversion.api;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ViaAPI {

    public int getPlayerVersion(UUID uuid) {
        return Bukkit.getOfflinePlayer(uuid) instanceof Player player && player.isOnline() ? player.getProtocolVersion() : -1;
    }
}
