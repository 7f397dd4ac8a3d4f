/*
 * Builds and opens a chest menu for managing one home, with every slot, material, name, lore line
 * and button read through plugin.getChestGui() and falling back to built-in defaults. open()
 * creates the inventory, lays down filler, then places the home item and the five buttons over it.
 * Items are built by createItem, which turns a material name and text into a non-italic ItemStack.
 * The helpers at the end route every lookup through the same getChestGui() source.
 */
package me.si.sihome.chestgui;

import java.util.ArrayList;
import java.util.List;

import me.si.sihome.Sihome;
import me.si.sihome.model.Home;
import me.si.sihome.util.HomeDisplay;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ChestManageGUI {

    private final Sihome plugin;

    public ChestManageGUI(Sihome plugin) {
        this.plugin = plugin;
    }

    /**
     * The title placeholder gets the formatted home name, while the home item name gets the raw
     * name. The holder keeps the player and home with the inventory.
     */
    public void open(Player player, Home home) {
        int size = getInt("chest-manage.layout.size", 27);

        String title = getString("chest-manage.title", "%sihome_home_name%")
                .replace("%sihome_home_name%", HomeDisplay.formatHomeName(home.getName()));

        Inventory inventory = Bukkit.createInventory(
                new ChestManageHolder(player, home),
                size,
                plugin.getMessageManager().parseText(title)
        );

        // Filler must run first: the new inventory is empty, so it fills every slot, and the home
        // item and buttons then replace the filler in their own slots.
        setupFiller(inventory);
        setupHomeItem(inventory, home);
        setupButtons(inventory);

        player.openInventory(inventory);
    }

    private void setupHomeItem(Inventory inventory, Home home) {
        int slot = getInt("chest-manage.home.slot", 4);

        // A home's own icon wins over the configured material, which is used only when the icon is
        // null or blank.
        String material = home.getIcon();
        if (material == null || material.isBlank()) {
            material = getString("chest-manage.home.material", "WHITE_BED");
        }

        String name = getString("chest-manage.home.name", "&f%home%")
                .replace("%home%", home.getName());

        setItem(inventory, slot, material, name, getStringList("chest-manage.home.lore"));
    }

    /**
     * Each button's key becomes part of its path, e.g. "rename" reads
     * chest-manage.buttons.rename.slot, defaulting to 13.
     */
    private void setupButtons(Inventory inventory) {
        setupButton(inventory, "teleport", "ENDER_PEARL", "&aTeleport", 11);
        setupButton(inventory, "rename", "ANVIL", "&eRename", 13);
        setupButton(inventory, "change-icon", "PAINTING", "&bChange Icon", 15);
        setupButton(inventory, "delete", "RED_DYE", "&cDelete", 22);
        setupButton(inventory, "back", "ARROW", "&7Back", 26);
    }

    private void setItem(Inventory inventory, int slot, String material, String name, List<String> lore) {
        // Out-of-range slots are skipped silently. With a size of 9, the back button's default
        // slot 26 is never placed.
        if (slot < 0 || slot >= inventory.getSize()) return;

        inventory.setItem(slot, createItem(material, name, lore));
    }

    private void setupButton(Inventory inventory,
                             String path,
                             String defaultMaterial,
                             String defaultName,
                             int defaultSlot) {

        // A button is shown unless its enabled flag is explicitly false.
        if (!getBoolean("chest-manage.buttons." + path + ".enabled", true)) return;

        int slot = getInt("chest-manage.buttons." + path + ".slot", defaultSlot);
        String material = getString("chest-manage.buttons." + path + ".material", defaultMaterial);
        String name = getString("chest-manage.buttons." + path + ".name", defaultName);

        setItem(inventory, slot, material, name, getStringList("chest-manage.buttons." + path + ".lore"));
    }

    private void setupFiller(Inventory inventory) {
        if (!getBoolean("chest-manage.filler.enabled", true)) return;

        String material = getString("chest-manage.filler.material", "LIGHT_GRAY_STAINED_GLASS_PANE");
        String name = getString("chest-manage.filler.name", " ");
        List<String> lore = getStringList("chest-manage.filler.lore");

        // Only empty slots are filled. Because this runs before anything else is placed, that is
        // every slot.
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) == null) {
                inventory.setItem(slot, createItem(material, name, lore));
            }
        }
    }

    private ItemStack createItem(String materialName, String name, List<String> lore) {
        Material material;

        try {
            // Names are matched case-insensitively with dashes as underscores, so "ender-pearl"
            // becomes ENDER_PEARL. Unknown names throw and fall back to a gray glass pane.
            material = Material.valueOf(materialName.toUpperCase().replace("-", "_"));
        } catch (IllegalArgumentException e) {
            material = Material.GRAY_STAINED_GLASS_PANE;
        }

        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        // Some materials such as AIR have no meta. The bare item is returned without a name or
        // lore.
        if (meta == null) return item;

        // Italic is turned off because Minecraft shows custom item names and lore in italics by
        // default.
        meta.displayName(plugin.getMessageManager().parseText(name)
                .decoration(TextDecoration.ITALIC, false));

        // A null or empty lore list leaves the item with no lore set.
        if (lore != null && !lore.isEmpty()) {
            List<Component> loreComponents = new ArrayList<>();

            for (String line : lore) {
                loreComponents.add(plugin.getMessageManager().parseText(line)
                        .decoration(TextDecoration.ITALIC, false));
            }

            meta.lore(loreComponents);
        }

        item.setItemMeta(meta);
        return item;
    }

    private String getString(String path, String def) {
        return plugin.getChestGui().getString(path, def);
    }

    private boolean getBoolean(String path, boolean def) {
        return plugin.getChestGui().getBoolean(path, def);
    }

    private int getInt(String path, int def) {
        return plugin.getChestGui().getInt(path, def);
    }

    private List<String> getStringList(String path) {
        return plugin.getChestGui().getStringList(path);
    }
}
