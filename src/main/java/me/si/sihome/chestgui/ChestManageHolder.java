/*
 * Ties a chest inventory to the player viewing it and the home being managed; both are fixed when
 * the holder is built.
 */
package me.si.sihome.chestgui;

import me.si.sihome.model.Home;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class ChestManageHolder implements InventoryHolder {

    private final Player player;
    private final Home home;

    public ChestManageHolder(Player player, Home home) {
        this.player = player;
        this.home = home;
    }

    public Player getPlayer() {
        return player;
    }

    public Home getHome() {
        return home;
    }

    @Override
    public Inventory getInventory() {
        // Returns no inventory, so this holder only carries the player and home.
        return null;
    }
}
