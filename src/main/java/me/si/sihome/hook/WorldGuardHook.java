/*
 * Gates home use on WorldGuard regions through the sihome string flag. The constructor enables the
 * hook only when config allows it and WorldGuard is loaded, then registers or reuses the flag.
 * canUseHome then blocks a location when any region there sets the flag to deny.
 */
package me.si.sihome.hook;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import me.si.sihome.Sihome;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class WorldGuardHook {
    private SihomeFlag flag;
    private final Sihome plugin;
    private boolean enabled;

    public WorldGuardHook(Sihome plugin) {
        this.plugin = plugin;
        this.enabled = plugin.getConfig().getBoolean("hooks.worldguard.enabled", true)
                && Bukkit.getPluginManager().getPlugin("WorldGuard") != null;

        if (this.enabled) {
            registerFlag();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void registerFlag() {
        try {
            FlagRegistry registry = WorldGuard.getInstance().getFlagRegistry();
            if (registry.get("sihome") == null) {
                flag = new SihomeFlag();
                registry.register(flag);
            } else {
                // This reuses a flag already registered under sihome. If that flag is not a
                // SihomeFlag, the cast throws and the catch disables the hook.
                flag = (SihomeFlag) registry.get("sihome");
            }
        } catch (Exception e) {
            Bukkit.getLogger().warning("Failed to register SiHome WorldGuard flag.");
            // With the hook off, canUseHome allows every location without querying the flag.
            enabled = false;
        }
    }

    public boolean canUseHome(Player player, Location location) {
        // Use is allowed when the hook is off, when the player holds the bypass permission, or
        // when the world has no region manager.
        if (!enabled) return true;
        if (player.hasPermission("sihome.bypass.worldguard")) return true;

        RegionManager manager = WorldGuard.getInstance()
                .getPlatform()
                .getRegionContainer()
                .get(BukkitAdapter.adapt(location.getWorld()));

        if (manager == null) return true;

        BlockVector3 vector = BlockVector3.at(location.getX(), location.getY(), location.getZ());
        ApplicableRegionSet regions = manager.getApplicableRegions(vector);

        // Any region with the flag set to "deny" blocks home use
        for (ProtectedRegion region : regions) {
            String value = region.getFlag(flag);
            // An unset flag gives null, which equalsIgnoreCase treats as no match, so only an
            // explicit deny blocks.
            if ("deny".equalsIgnoreCase(value)) return false;
        }

        return true;
    }
}
