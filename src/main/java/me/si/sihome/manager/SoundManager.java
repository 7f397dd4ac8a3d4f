/*
 * Plays a teleport sound to one player on the master source, at full volume and normal pitch. The
 * sound key is looked up in the config each time.
 */
package me.si.sihome.manager;

import me.si.sihome.Sihome;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.sound.Sound;

import org.bukkit.entity.Player;

/**
 * Plays the teleport sounds set in config.yml; an empty key plays nothing.
 */
public class SoundManager {

	private final Sihome plugin;

	public SoundManager(Sihome plugin) {
		this.plugin = plugin;
	}

	public void playSuccess(Player player) {
		this.play(player, "sounds.success");
	}

	public void playCountdown(Player player) {
		this.play(player, "sounds.countdown");
	}

	private void play(Player player, String path) {
		// Read on every call, so a reloaded config is used without rebuilding this manager.
		String key = this.plugin.getConfig().getString(path, "");
		if (key == null || key.isBlank()) return;

		// A key without a namespace, such as entity.enderman.teleport, is taken in the minecraft
		// namespace, and a malformed key throws here.
		player.playSound(Sound.sound(Key.key(key), Sound.Source.MASTER, 1.0f, 1.0f));
	}
}
