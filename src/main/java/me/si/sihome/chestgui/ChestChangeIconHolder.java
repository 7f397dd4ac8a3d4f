/*
 * Records the home, page number and search text that a change-icon menu was opened with, as that
 * inventory's holder, so they can be read back from the open inventory.
 */
package me.si.sihome.chestgui;

import me.si.sihome.model.Home;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class ChestChangeIconHolder implements InventoryHolder {

    private final Home home;
    private final int page;
    private final String search;

    public ChestChangeIconHolder(Home home, int page, String search) {
        this.home = home;
        this.page = page;
        this.search = search;
    }

    public Home getHome() {
        return home;
    }

    public int getPage() {
        return page;
    }

    public String getSearch() {
        return search;
    }

    @Override
    public Inventory getInventory() {
        // Returns null; the holder serves only to carry menu state.
        return null;
    }
}
