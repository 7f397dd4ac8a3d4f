// Stand-in for Paper's Position: a block position.
package io.papermc.paper.math;

import org.bukkit.Location;

public record Position(int blockX, int blockY, int blockZ) {

    public static Position block(Location location) {
        return new Position(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }
}
