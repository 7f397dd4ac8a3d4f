package me.si.sihome.manager;

import me.si.sihome.Sihome;

import org.bukkit.entity.Player;

/**
 * Resolves plugin permission groups from player permissions.
 */
public class GroupManager {

	private final Sihome plugin;

	public GroupManager(Sihome plugin) {
		this.plugin = plugin;
	}

	public String getGroup(Player player) {
		// Highest-priority group permissions should be checked first.
		if (player.hasPermission("sihome.group.admin")) return "admin";
		if (player.hasPermission("sihome.group.legend")) return "legend";
		if (player.hasPermission("sihome.group.vip")) return "vip";

		return "default";
	}
}
