// Stand-in for WorldGuard: its flag registry and, per world, the regions with their flag values.
package com.sk89q.worldguard;

import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;
import com.sk89q.worldguard.protection.regions.RegionContainer;

public final class WorldGuard {

    private static WorldGuard instance = new WorldGuard();

    private final FlagRegistry flagRegistry = new FlagRegistry();
    private final Platform platform = new Platform();

    public static WorldGuard getInstance() {
        return instance;
    }

    /** A new server starts with no flags and no regions. */
    public static void reset() {
        instance = new WorldGuard();
    }

    public FlagRegistry getFlagRegistry() {
        return flagRegistry;
    }

    public Platform getPlatform() {
        return platform;
    }

    public static final class Platform {

        private final RegionContainer regionContainer = new RegionContainer();

        public RegionContainer getRegionContainer() {
            return regionContainer;
        }
    }
}
