// Stand-in for WorldGuard's RegionContainer: a region manager per world.
package com.sk89q.worldguard.protection.regions;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.managers.RegionManager;

public class RegionContainer {

    private final Map<String, RegionManager> managers = new HashMap<>();

    /**
     * This never returns null, unlike WorldGuard, whose container may return null.
     */
    public RegionManager get(World world) {
        return managers.computeIfAbsent(world.getName(), name -> new RegionManager());
    }
}
