package me.si.sihome.listener;

import me.si.sihome.Sihome;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Cancels a pending teleport when the player moves to another block.
 * Turning the head alone does not cancel it.
 */
public class TeleportListener implements Listener {

	private final Sihome plugin;

	public TeleportListener(Sihome plugin) {
		this.plugin = plugin;
	}

	@EventHandler(ignoreCancelled = true)
	public void onMove(PlayerMoveEvent event) {
		if (!this.plugin.getTeleportManager().isTeleporting(event.getPlayer())) return;

		Location from = event.getFrom();
		Location to = event.getTo();
		if (from.getWorld() == to.getWorld()
				&& from.getBlockX() == to.getBlockX()
				&& from.getBlockY() == to.getBlockY()
				&& from.getBlockZ() == to.getBlockZ()) return;

		this.plugin.getTeleportManager().cancelTeleport(event.getPlayer());
	}
}
