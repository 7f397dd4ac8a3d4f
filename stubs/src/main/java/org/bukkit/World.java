// Stand-in for Bukkit's World: below y 64 STONE, AIR above, unless a block was set.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;

public class World {

    private final String name;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), y < 64 ? Material.STONE : Material.AIR);
    }

    public void setType(int x, int y, int z, Material material) {
        blocks.put(List.of(x, y, z), material);
    }
}
