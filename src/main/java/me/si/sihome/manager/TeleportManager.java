/*
 * Runs home teleports with an optional countdown, cooldown and Vault charge. teleport first checks
 * cost, cooldown and any pending countdown. It then moves the player at once, or schedules a
 * repeating task that counts down and, at zero, runs world, WorldGuard and safety checks before
 * moving. pendingTeleports holds one task per player and cooldowns holds expiry times in
 * milliseconds, both only in memory.
 */
package me.si.sihome.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.si.sihome.Sihome;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class TeleportManager {

    private final Sihome plugin;
    private final Map<UUID, BukkitTask> pendingTeleports = new HashMap<>();
    private final Map<UUID, Long> cooldowns = new HashMap<>();

    public TeleportManager(Sihome plugin) {
        this.plugin = plugin;
    }

    public void teleport(Player player, Location location, String homeName) {
        int delay = plugin.getConfig().getInt("teleport.delay", 5);
        int cooldown = plugin.getConfig().getInt("teleport.cooldown", 60);

        if (!canPay(player)) {
            plugin.getMessageManager().send(player, "not-enough-money");
            return;
        }

        if (player.hasPermission("sihome.bypass.delay")) {
            delay = 0;
        }

        // Remaining seconds are truncated. With 1500 ms left the result is 1 and the teleport is
        // blocked; with 800 ms left it is 0, so the stale entry is removed and the teleport
        // proceeds.
        if (!player.hasPermission("sihome.bypass.cooldown") && cooldowns.containsKey(player.getUniqueId())) {
            long expire = cooldowns.get(player.getUniqueId());
            long remaining = (expire - System.currentTimeMillis()) / 1000;
            if (remaining > 0) {
                plugin.getMessageManager().send(player, "teleport-cooldown", "%time%", String.valueOf(remaining));
                return;
            }
            cooldowns.remove(player.getUniqueId());
        }

        if (isTeleporting(player)) {
            plugin.getMessageManager().send(player, "teleport-already");
            return;
        }

        // The instant path charges, sets the cooldown and teleports without the world, WorldGuard
        // and safety checks used at the end of the countdown.
        if (delay <= 0) {
            player.teleport(location);
            plugin.getDamageImmunityManager().addImmunity(player);
            takeCost(player);
            plugin.getSoundManager().playSuccess(player);
            addCooldown(player, cooldown);
            plugin.getMessageManager().send(player, "home-teleported", "%home%", homeName);
            return;
        }

        plugin.getMessageManager().send(player, "teleport-start", "%time%", String.valueOf(delay));
        // A single-element array lets the lambda decrement the counter. With a delay of 5, the
        // task sends countdown messages for 5 down to 1 and teleports on its sixth run, about 100
        // ticks after the start.
        final int[] time = {delay};

        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!player.isOnline()) {
                cancelTeleport(player);
                return;
            }

            if (time[0] <= 0) {
                // The task removes and cancels itself before the final checks, so a denied
                // teleport also ends the pending state and sets no cooldown.
                BukkitTask current = pendingTeleports.remove(player.getUniqueId());
                if (current != null) {
                    current.cancel();
                }

                if (!plugin.getWorldManager().canUseHome(player, location)) {
                    plugin.getMessageManager().send(player, "world-blacklisted");
                    return;
                }

                if (plugin.getWorldGuardHook() != null
                        && !plugin.getWorldGuardHook().canUseHome(player, location)) {
                    plugin.getMessageManager().send(player, "worldguard-denied");
                    return;
                }

                // Only DENY stops the teleport here; CONFIRM and ALLOW both proceed.
                if (plugin.getSafetyManager().isUnsafe(location)) {
                    SafetyManager.Mode mode = plugin.getSafetyManager().getTeleportMode();

                    if (mode == SafetyManager.Mode.DENY) {
                        plugin.getMessageManager().send(player, "unsafe-teleport-denied");
                        return;
                    }
                }

                player.teleport(location);
                plugin.getDamageImmunityManager().addImmunity(player);
                takeCost(player);
                plugin.getSoundManager().playSuccess(player);
                addCooldown(player, cooldown);
                plugin.getMessageManager().send(player, "home-teleported", "%home%", homeName);

                return;
            }

            plugin.getMessageManager().send(player, "teleport-countdown", "%time%", String.valueOf(time[0]));
            plugin.getSoundManager().playCountdown(player);
            time[0]--;

        }, 0L, 20L);

        // While this entry exists, further calls get teleport-already until the task finishes or
        // is cancelled.
        pendingTeleports.put(player.getUniqueId(), task);
    }

    /**
     * Without an enabled Vault hook the check passes, and takeCost then charges nothing.
     */
    private boolean canPay(Player player) {

        if (!plugin.isTeleportCostEnabled()) return true;
        if (player.hasPermission("sihome.bypass.cost")) return true;

        if (plugin.getVaultHook() != null && plugin.getVaultHook().isEnabled()) {
            return plugin.getVaultHook().hasEnough(player, plugin.getTeleportCost());
        }

        return true;
    }

    /**
     * Charging happens after the player has moved, so a failed withdrawal leaves the teleport done
     * with no message.
     */
    private void takeCost(Player player) {

        if (!plugin.isTeleportCostEnabled()) return;
        if (player.hasPermission("sihome.bypass.cost")) return;

        if (plugin.getVaultHook() != null && plugin.getVaultHook().isEnabled()) {
            boolean withdrawn = plugin.getVaultHook().withdraw(player, plugin.getTeleportCost());
            if (!withdrawn) return;

            plugin.getMessageManager().send(player, "teleport-cost",
                    "%amount%", String.valueOf(plugin.getTeleportCost()));
            return;
        }

    }

    /**
     * Players with the cooldown bypass get no entry, so later cooldown checks never find one for
     * them.
     */
    private void addCooldown(Player player, int cooldown) {
        if (player.hasPermission("sihome.bypass.cooldown")) return;
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis() + (cooldown * 1000L));
    }

    public boolean isTeleporting(Player player) {
        return pendingTeleports.containsKey(player.getUniqueId());
    }

    /**
     * Sends teleport-cancelled only when a countdown was pending; otherwise it does nothing.
     */
    public void cancelTeleport(Player player) {
        BukkitTask task = pendingTeleports.remove(player.getUniqueId());
        if (task != null) {
            task.cancel();
            plugin.getMessageManager().send(player, "teleport-cancelled");
        }
    }
}
