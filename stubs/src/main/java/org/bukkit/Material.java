// Stand-in for Bukkit's Material: the materials SiHome and its bundled files name, and some common ones.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR(false), STONE, GRASS_BLOCK, DIRT, SAND, WATER(false), LAVA(false), FIRE(false), MAGMA_BLOCK, CACTUS,
    OAK_LOG, OAK_PLANKS, OAK_SIGN, CHEST, CRAFTING_TABLE, FURNACE, TORCH, LANTERN, BARRIER,
    DIAMOND, EMERALD, GOLD_INGOT, IRON_INGOT, APPLE, BREAD, BOOK, PAPER, NAME_TAG, COMPASS, CLOCK,
    ENDER_PEARL, ANVIL, PAINTING, RED_DYE, LEVER, ARROW, WHITE_BED, RED_BED, BLUE_BED, WHITE_BANNER,
    WHITE_WOOL, LIME_WOOL, RED_WOOL, GRAY_STAINED_GLASS_PANE, LIGHT_GRAY_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE;

    private final boolean item;

    Material() {
        this(true);
    }

    Material(boolean item) {
        this.item = item;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isItem() {
        return item;
    }

    public boolean isLegacy() {
        return false;
    }

    public BlockData createBlockData() {
        return new BlockData(this);
    }
}
