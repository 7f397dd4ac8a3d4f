// Stand-in for Bukkit's Block: one position of a stand-in world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public record Block(World getWorld, int getX, int getY, int getZ) {

    public Material getType() {
        return getWorld.getType(getX, getY, getZ);
    }

    public void setType(Material material) {
        getWorld.setType(getX, getY, getZ, material);
    }

    public BlockData getBlockData() {
        // Data comes from the material alone; Bukkit returns the block's full current state.
        return getType().createBlockData();
    }

    public Block getRelative(int x, int y, int z) {
        return new Block(getWorld, getX + x, getY + y, getZ + z);
    }

    public Location getLocation() {
        return new Location(getWorld, getX, getY, getZ);
    }
}
