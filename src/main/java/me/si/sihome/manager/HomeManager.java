package me.si.sihome.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.si.sihome.Sihome;
import me.si.sihome.model.Home;

import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;

/**
 * Central in-memory store for player homes.
 *
 * <p>Homes are stored per UUID and then lower-case home name. This makes all
 * lookups case-insensitive while preserving the display name inside {@link Home}.</p>
 */
public class HomeManager {

	private final Map<UUID, Map<String, Home>> homes = new HashMap<>();
	private final Sihome plugin;
	private final HomeStorage storage;

	public HomeManager(Sihome plugin, HomeStorage storage) {
		this.plugin = plugin;
		this.storage = storage;
	}

	public void addHome(Home home) {
		this.homes.computeIfAbsent(home.getOwner(), k -> new LinkedHashMap<>())
				.put(home.getName().toLowerCase(), home);

		this.storage.saveHome(home);
	}

	public Home getHome(UUID owner, String name) {
		Map<String, Home> playerHomes = this.homes.get(owner);
		if (playerHomes == null) return null;

		return playerHomes.get(name.toLowerCase());
	}

	public void deleteHome(UUID owner, String name) {
		Map<String, Home> playerHomes = this.homes.get(owner);
		if (playerHomes == null) return;

		playerHomes.remove(name.toLowerCase());
		this.storage.deleteHome(owner, name);

		if (playerHomes.isEmpty()) this.homes.remove(owner);
	}

	public boolean hasHome(UUID owner, String name) {
		return this.getHome(owner, name) != null;
	}

	public List<Home> getHomes(UUID owner) {
		Map<String, Home> playerHomes = this.homes.get(owner);
		if (playerHomes == null) return new ArrayList<>();

		// Return a copy so callers cannot mutate internal storage accidentally.
		return new ArrayList<>(playerHomes.values());
	}

	public void renameHome(UUID owner, String oldName, String newName) {
		newName = this.sanitizeHomeName(newName);

		Map<String, Home> playerHomes = this.homes.get(owner);
		if (playerHomes == null) return;

		Home home = playerHomes.remove(oldName.toLowerCase());
		if (home == null) return;

		home.setName(newName);
		playerHomes.put(newName.toLowerCase(), home);

		// Storage identifies homes by name, so the old entry is removed
		// before saving the renamed home.
		this.storage.deleteHome(owner, oldName);
		this.storage.saveHome(home);
	}

	public void loadHomes() {
		for (Home home : this.storage.loadHomes()) {
			this.homes.computeIfAbsent(home.getOwner(), k -> new LinkedHashMap<>())
					.put(home.getName().toLowerCase(), home);
		}
	}

	public int getHomeLimit(Player player) {
		if (player.hasPermission("sihome.bypass.home-limit")) return Integer.MAX_VALUE;

		// Start from the configured default and apply the highest matching limit permission.
		int limit = this.plugin.getConfig().getInt("home-limits.default", 5);

		for (PermissionAttachmentInfo permission : player.getEffectivePermissions()) {
			if (!permission.getValue()) continue;

			String node = permission.getPermission();
			if (!node.startsWith("sihome.limit.")) continue;

			String value = node.substring("sihome.limit.".length());
			try {
				int permissionLimit = Integer.parseInt(value);

				if (permissionLimit > limit) limit = permissionLimit;
			} catch (NumberFormatException ignored) {
			}
		}

		return Math.max(0, limit);
	}

	public boolean canTeleportToHome(Player player, Home home) {
		if (player.hasPermission("sihome.bypass.home-limit")) return true;
		if (!this.plugin.getConfig().getBoolean("home-limits.restrict-teleport", true)) return true;
		if (!home.getOwner().equals(player.getUniqueId())) return true;

		// Existing homes beyond the player's current limit cannot be teleported to.
		int limit = this.getHomeLimit(player);
		List<Home> playerHomes = this.getHomes(player.getUniqueId());
		int homeIndex = playerHomes.indexOf(home);

		return homeIndex < limit;
	}

	public void setHomeIcon(UUID owner, String name, String icon) {
		Home home = this.getHome(owner, name);
		if (home == null) return;

		home.setIcon(icon);
		this.storage.saveHome(home);
	}


	public Home getHomeBySlot(UUID owner, int slot) {
		List<Home> playerHomes = this.getHomes(owner);

		for (Home home : playerHomes) {
			if (home.getSlot() == slot) return home;
		}

		return null;
	}

	public int getNextAvailableSlot(UUID owner) {
		List<Home> playerHomes = this.getHomes(owner);

		// Find the first free slot instead of appending at size().
		// Example: [0,1,2], if slot 1 was deleted; next home will use slot 1.
		for (int slot = 0; ; slot++) {
			boolean occupied = false;

			for (Home home : playerHomes) {
				if (home.getSlot() == slot) {
					occupied = true;
					break;
				}
			}

			if (!occupied) return slot;
		}
	}

	public boolean isValidHomeName(String name) {
		// Empty/whitespace names are rejected.
		if (name == null || name.isBlank()) return false;

		// Will prevent homes like "home 1" and "home\t2".
		if (name.chars().anyMatch(Character::isWhitespace)) return false;

		// Commas and dots are reserved characters.
		if (name.contains(",") || name.contains(".")) return false;

		if (!this.plugin.getConfig().getBoolean("home.name-filter.enabled", true)) {
			return true;
		}

		List<String> blockedCharacters = this.plugin.getConfig().getStringList(
				"home.name-filter.blocked-characters"
		);

		// Reject names containing any configured blocked sequence.
		for (String blocked : blockedCharacters) {
			if (blocked != null && !blocked.isEmpty() && name.contains(blocked)) {
				return false;
			}
		}

		return true;
	}

	private String sanitizeHomeName(String name) {
		// Trims the name and strips commas and dots: home.1 becomes home1.

		return name.trim()
				   .replace(",", "")
				   .replace(".", "");
	}

}
