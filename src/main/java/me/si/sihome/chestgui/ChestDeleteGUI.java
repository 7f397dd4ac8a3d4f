/*
 * Opens a small confirmation chest that asks whether to delete a named home, with a cancel button
 * and a confirm button. The inventory's holder records the home being deleted. Layout size, title,
 * button slots, materials and labels, and the filler all come from the chest GUI configuration,
 * with defaults. Filler fills every slot first and the buttons then overwrite their slots, so with
 * defaults a 27-slot chest shows panes everywhere except slots 11 and 15.
 */
package me.si.sihome.chestgui;

import java.util.ArrayList;
import java.util.List;

import me.si.sihome.Sihome;
import me.si.sihome.model.Home;
import me.si.sihome.util.HomeDisplay;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ChestDeleteGUI {

    private final Sihome plugin;

    public ChestDeleteGUI(Sihome plugin) {
        this.plugin = plugin;
    }

    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    public void open(Player player, Home home) {
        int size = plugin.getChestGui().getInt("chest-delete.layout.size", 27);
        // The home's formatted name is put into the raw title before parsing, so the name is
        // parsed as part of the title text.
        String title = plugin.getChestGui().getString(
            "chest-delete.title",
            "<red>Delete %sihome_home_name%?</red>"
        ).replace("%sihome_home_name%", HomeDisplay.formatHomeName(home.getName()));

        // The holder keeps the home so it can be read back from the open inventory.
        Inventory inventory = Bukkit.createInventory(new ChestDeleteHolder(home), size,
            plugin.getMessageManager().parseText(title));

        setupFiller(inventory);
        setupButtons(inventory);
        player.openInventory(inventory);
    }

    private void setupButtons(Inventory inventory) {
        // Default slots 11 and 15 sit in the middle row of a 27-slot chest, two slots either side
        // of centre slot 13.
        setupButton(inventory, "cancel", "LIME_WOOL", "&aCancel", 11);
        setupButton(inventory, "confirm", "RED_WOOL", "&cDelete", 15);
    }

    private void setupButton(Inventory inventory, String name, String defaultMaterial, String defaultLabel,
                             int defaultSlot) {
        String path = "chest-delete.buttons." + name;
        if (!plugin.getChestGui().getBoolean(path + ".enabled", true)) {
            return;
        }

        int slot = plugin.getChestGui().getInt(path + ".slot", defaultSlot);
        String material = plugin.getChestGui().getString(path + ".material", defaultMaterial);
        String label = plugin.getChestGui().getString(path + ".name", defaultLabel);
        // The slot is checked only after material and label are read; an out-of-range slot, such
        // as 30 in a 27-slot chest, leaves that button out.
        if (slot < 0 || slot >= inventory.getSize()) {
            return;
        }

        inventory.setItem(slot, createItem(material, label));
    }

    private void setupFiller(Inventory inventory) {
        if (!plugin.getChestGui().getBoolean("chest-delete.filler.enabled", true)) {
            return;
        }

        String material = plugin.getChestGui().getString("chest-delete.filler.material", "LIGHT_GRAY_STAINED_GLASS_PANE");
        String name = getString("chest-delete.filler.name", " ");
        List<String> lore = getStringList("chest-delete.filler.lore");

        // Unlike the icon menu, the filler here covers every empty slot rather than a configured
        // list of slots.
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) == null) {
                inventory.setItem(slot, createItem(material, name, lore));
            }
        }
    }

    private String getString(String path, String def) {
        return plugin.getChestGui().getString(path, def);
    }

    private boolean getBoolean(String path, boolean def) {
        return plugin.getChestGui().getBoolean(path, def);
    }

    private List<String> getStringList(String path) {
        return plugin.getChestGui().getStringList(path);
    }

    private ItemStack createItem(String materialName, String name, List<String> lore) {
        ItemStack item = createItem(materialName, name);
        ItemMeta meta = item.getItemMeta();
        // The named item is returned unchanged when there is no lore to add or the item type has
        // no meta.
        if (meta == null || lore == null || lore.isEmpty()) {
            return item;
        }

        List<Component> loreComponents = new ArrayList<>();
        for (String line : lore) {
            loreComponents.add(plugin.getMessageManager().parseText(line)
                .decoration(TextDecoration.ITALIC, false));
        }
        meta.lore(loreComponents);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createItem(String materialName, String name) {
        Material material;
        try {
            // Case and hyphens in config names are normalised, and unknown names become gray glass
            // panes instead of throwing.
            material = Material.valueOf(materialName.toUpperCase().replace("-", "_"));
        } catch (IllegalArgumentException e) {
            material = Material.GRAY_STAINED_GLASS_PANE;
        }

        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(plugin.getMessageManager().parseText(name)
                .decoration(TextDecoration.ITALIC, false));
            item.setItemMeta(meta);
        }
        return item;
    }
}
