/*
 * Keeps time-limited overwrite confirmations per player UUID and lower-cased home name, so lookups
 * ignore case. add stores an absolute expiry, isConfirmed drops expired entries when it reads
 * them, and remove clears one entry early.
 */
package me.si.sihome.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.si.sihome.Sihome;

/**
 * Tracks overwrite confirmations.
 *
 * <p>Each confirmation is stored per player and lower-case home name and
 * expires after the configured confirmation time.</p>
 */
public class ConfirmManager {

	private final Sihome plugin;
	private final Map<UUID, Map<String, Long>> confirmations = new HashMap<>();

	public ConfirmManager(Sihome plugin) {
		this.plugin = plugin;
	}

	public void add(UUID uuid, String home) {
		this.confirmations.computeIfAbsent(uuid, k -> new HashMap<>())
				.put(
						home.toLowerCase(),
						System.currentTimeMillis() + this.plugin.getConfig().getInt("home.overwrite.confirmation-time", 10) * 1000L
				);
	}

	public boolean isConfirmed(UUID uuid, String home) {
		Map<String, Long> homes = this.confirmations.get(uuid);
		if (homes == null) return false;

		Long expire = homes.get(home.toLowerCase());
		if (expire == null) return false;

		// Strictly less-than, so a confirmation is still valid in the exact millisecond it
		// expires.
		if (expire < System.currentTimeMillis()) {
			homes.remove(home.toLowerCase());
			return false;
		}

		return true;
	}

	public void remove(UUID uuid, String home) {
		Map<String, Long> homes = this.confirmations.get(uuid);
		if (homes != null) {
			homes.remove(home.toLowerCase());
		}
	}
}
