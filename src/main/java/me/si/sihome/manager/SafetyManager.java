/*
 * Decides whether a location is unsafe and keeps short-lived per-player confirmations for unsafe
 * teleports and home settings. Modes and the unsafe-blocks list are read from config on each call.
 * Confirmations map player UUID to lowercased home name to an expiry time in milliseconds. Expired
 * entries are removed lazily when checked, and empty player maps are dropped.
 */
package me.si.sihome.manager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.si.sihome.Sihome;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;

public class SafetyManager {

    private final Sihome plugin;
    public enum Mode {
        ALLOW,
        CONFIRM,
        DENY
    }

    private final Map<UUID, Map<String, Long>> teleportConfirmations = new HashMap<>();
    private final Map<UUID, Map<String, Long>> setHomeConfirmations = new HashMap<>();

    public SafetyManager(Sihome plugin) {
        this.plugin = plugin;
    }

    public Mode getTeleportMode() {
        return getMode("unsafe-teleport.mode");
    }

    public Mode getSetHomeMode() {
        return getMode("unsafe-sethome.mode");
    }

    /**
     * A missing setting or a name that is not a Mode falls back to DENY, the strictest mode.
     */
    private Mode getMode(String path) {
        String value = plugin.getConfig().getString(path, "DENY");
        try {
            return Mode.valueOf(value.toUpperCase());
        } catch (IllegalArgumentException exception) {
            return Mode.DENY;
        }
    }

    /**
     * A location is unsafe when it has no world, when the block below the feet is air, or when the
     * feet block or the one below matches a configured material. For example, standing over lava
     * counts only if LAVA is listed.
     */
    public boolean isUnsafe(Location location) {
        if (location == null || location.getWorld() == null) {
            return true;
        }

        Block feetBlock = location.getBlock();
        Block belowBlock = feetBlock.getRelative(0, -1, 0);

        if (belowBlock.getType().isAir()) {
            return true;
        }

        List<String> configuredBlocks = plugin.getConfig().getStringList("unsafe-blocks");
        Set<Material> unsafeBlocks = new HashSet<>();

        for (String name : configuredBlocks) {
            try {
                // Unknown material names are skipped silently, so a misspelt entry simply drops
                // out of the check.
                unsafeBlocks.add(Material.valueOf(name.toUpperCase()));
            } catch (IllegalArgumentException ignored) {}
        }

        return unsafeBlocks.contains(feetBlock.getType())
                || unsafeBlocks.contains(belowBlock.getType());
    }

    public boolean isTeleportConfirmed(UUID uuid, String homeName) {
        return isConfirmed(teleportConfirmations, uuid, homeName);
    }

    public void addTeleportConfirmation(UUID uuid, String homeName) {
        addConfirmation(teleportConfirmations, uuid, homeName);
    }

    public void removeTeleportConfirmation(UUID uuid, String homeName) {
        removeConfirmation(teleportConfirmations, uuid, homeName);
    }

    public boolean isSetHomeConfirmed(UUID uuid, String homeName) {
        return isConfirmed(setHomeConfirmations, uuid, homeName);
    }

    public void addSetHomeConfirmation(UUID uuid, String homeName) {
        addConfirmation(setHomeConfirmations, uuid, homeName);
    }

    public void removeSetHomeConfirmation(UUID uuid, String homeName) {
        removeConfirmation(setHomeConfirmations, uuid, homeName);
    }

    /**
     * An expired entry is deleted and reported as not confirmed, so a confirmation only works
     * within its window. Names are lowercased, so "Base" and "base" share one entry, and a null
     * name throws NullPointerException.
     */
    private boolean isConfirmed(Map<UUID, Map<String, Long>> confirmations, UUID uuid, String homeName) {
        Map<String, Long> homes = confirmations.get(uuid);
        if (homes == null) {
            return false;
        }

        Long expire = homes.get(homeName.toLowerCase());
        if (expire == null) {
            return false;
        }

        if (expire < System.currentTimeMillis()) {
            homes.remove(homeName.toLowerCase());
            if (homes.isEmpty()) {
                confirmations.remove(uuid);
            }
            return false;
        }

        return true;
    }

    /**
     * Adding again overwrites the expiry and restarts the window. With the default of 10 seconds,
     * a call at time t stores t + 10000 ms; the long multiplier keeps large settings from
     * overflowing int.
     */
    private void addConfirmation(Map<UUID, Map<String, Long>> confirmations, UUID uuid, String homeName) {
        int seconds = plugin.getConfig().getInt("unsafe.confirmation-time", 10);
        confirmations.computeIfAbsent(uuid, k -> new HashMap<>())
                .put(homeName.toLowerCase(), System.currentTimeMillis() + (seconds * 1000L));
    }

    private void removeConfirmation(Map<UUID, Map<String, Long>> confirmations, UUID uuid, String homeName) {
        Map<String, Long> homes = confirmations.get(uuid);
        if (homes == null) {
            return;
        }

        homes.remove(homeName.toLowerCase());
        if (homes.isEmpty()) {
            confirmations.remove(uuid);
        }
    }
}
