/*
 * Holds the state of a home-list chest menu: the owner's UUID, the page, a show-more step, and a
 * mapping from inventory slot to home index.
 */
package me.si.sihome.chestgui;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class ChestGUIHolder implements InventoryHolder {

    private final UUID owner;
    private final int page;
    private final int showMoreStep;
    private final Map<Integer, Integer> homeSlots;

    public ChestGUIHolder(UUID owner, int page, int showMoreStep, Map<Integer, Integer> homeSlots) {
        this.owner = owner;
        this.page = page;
        this.showMoreStep = showMoreStep;
        // Copied, so later changes to the caller's map do not affect this holder.
        this.homeSlots = new HashMap<>(homeSlots);
    }

    public UUID getOwner() {
        return owner;
    }

    public int getPage() {
        return page;
    }

    public int getShowMoreStep() {
        return showMoreStep;
    }

    /**
     * Returns the holder's own map, so changes made by setHomeIndex are visible through it.
     */
    public Map<Integer, Integer> getHomeSlots() {
        return homeSlots;
    }

    @Override
    public Inventory getInventory() {
        return null;
    }

    public void setHomeIndex(int inventorySlot, int homeIndex) {
        homeSlots.put(inventorySlot, homeIndex);
    }
}
