/*
 * Marks a delete-confirmation inventory and keeps the home it concerns; getInventory returns null
 * because the holder only carries that home.
 */
package me.si.sihome.chestgui;

import me.si.sihome.model.Home;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class ChestDeleteHolder implements InventoryHolder {

    private final Home home;

    public ChestDeleteHolder(Home home) {
        this.home = home;
    }

    public Home getHome() {
        return home;
    }

    @Override
    public Inventory getInventory() {
        return null;
    }
}
