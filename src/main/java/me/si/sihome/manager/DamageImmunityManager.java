package me.si.sihome.manager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.si.sihome.Sihome;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Temporary teleport damage immunity.
 *
 * <p>A player can be made immune to damage for a configured number of
 * seconds.</p>
 */
public class DamageImmunityManager implements Listener {

	private final Sihome plugin;
	private final Map<UUID, Long> immunePlayers = new ConcurrentHashMap<>();

	public DamageImmunityManager(Sihome plugin) {
		this.plugin = plugin;
	}

	public void addImmunity(Player player) {
		if (!this.plugin.getConfig().getBoolean("teleport.damage-immunity.enabled", true)) return;

		int duration = this.plugin.getConfig().getInt("teleport.damage-immunity.duration", 3);
		if (duration <= 0) return;

		long expiresAt = System.currentTimeMillis() + (duration * 1000L);
		this.immunePlayers.put(player.getUniqueId(), expiresAt);
	}

	public boolean isImmune(Player player) {
		// Expired immunity is removed lazily during checks.
		Long expiresAt = this.immunePlayers.get(player.getUniqueId());
		if (expiresAt == null) return false;

		if (System.currentTimeMillis() >= expiresAt) {
			this.immunePlayers.remove(player.getUniqueId());
			return false;
		}

		return true;
	}

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onDamage(EntityDamageEvent event) {
		// Cancel all incoming player damage while immunity is active.
		if (!(event.getEntity() instanceof Player player)) return;

		if (this.isImmune(player)) event.setCancelled(true);
	}
}
