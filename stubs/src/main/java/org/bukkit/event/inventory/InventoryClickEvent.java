// Stand-in for Bukkit's InventoryClickEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends CancellableEvent {

    private final HumanEntity whoClicked;
    private final InventoryView view;
    private final int rawSlot;
    private final ClickType click;

    /**
     * Only raw slot and click; no clicked item or cursor, unlike Bukkit.
     */
    public InventoryClickEvent(HumanEntity whoClicked, InventoryView view, int rawSlot, ClickType click) {
        this.whoClicked = whoClicked;
        this.view = view;
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public HumanEntity getWhoClicked() { return whoClicked; }
    public InventoryView getView() { return view; }
    public int getRawSlot() { return rawSlot; }
    public ClickType getClick() { return click; }
}
