// Stand-in for WorldGuard's ProtectedRegion: a box of blocks with flag values.
package com.sk89q.worldguard.protection.regions;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.flags.Flag;

public class ProtectedRegion {

    private final BlockVector3 min;
    private final BlockVector3 max;
    private final Map<String, Object> flags = new HashMap<>();

    /**
     * Unlike WorldGuard, where ProtectedRegion is abstract and takes an id, this stub is itself a
     * box built from two corners.
     */
    public ProtectedRegion(BlockVector3 first, BlockVector3 second) {
        this.min = BlockVector3.at(Math.min(first.x(), second.x()), Math.min(first.y(), second.y()), Math.min(first.z(), second.z()));
        this.max = BlockVector3.at(Math.max(first.x(), second.x()), Math.max(first.y(), second.y()), Math.max(first.z(), second.z()));
    }

    public boolean contains(BlockVector3 point) {
        return point.x() >= min.x() && point.x() <= max.x() && point.y() >= min.y() && point.y() <= max.y()
                && point.z() >= min.z() && point.z() <= max.z();
    }

    public void setFlag(Flag<?> flag, Object value) {
        flags.put(flag.getName(), value);
    }

    @SuppressWarnings("unchecked")
    public <V> V getFlag(Flag<V> flag) {
        return (V) flags.get(flag.getName());
    }
}
