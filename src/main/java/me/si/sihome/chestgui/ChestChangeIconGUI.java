/*
 * Builds and opens a chest menu where a player picks an item material as the icon for one home,
 * and runs a sign-based text search that narrows that list. Opening creates an inventory whose
 * holder records the home, page and search text. It then places filler panes, the page of material
 * icons and the control buttons in that order, so later placements replace earlier ones in shared
 * slots. Every size, slot, material, label and lore line is read from the plugin's chest GUI
 * configuration, with built-in defaults. Pending searches are kept per player UUID until removed,
 * and removal restores the real block that the fake sign replaced.
 */
package me.si.sihome.chestgui;

import io.papermc.paper.math.Position;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.si.sihome.Sihome;
import me.si.sihome.model.Home;
import me.si.sihome.util.HomeDisplay;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.sign.Side;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ChestChangeIconGUI {

    private final Sihome plugin;
    /**
     * Per-player search state: the home being edited and the block location where a client-side
     * sign was shown. An entry exists from openSearch until removePendingSearch, and a new
     * openSearch for the same player replaces it.
     */
    private final Map<UUID, SearchSession> pendingSearch = new HashMap<>();

    public ChestChangeIconGUI(Sihome plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns the home of the player's open search session, or null when there is none.
     */
    public Home getPendingSearch(Player player) {
        SearchSession session = pendingSearch.get(player.getUniqueId());
        return session != null ? session.home() : null;
    }

    public void removePendingSearch(Player player) {
        SearchSession session = pendingSearch.remove(player.getUniqueId());
        if (session != null) {
            Location location = session.location();
            // Resends the block actually at the sign location to this player, undoing the fake
            // sign they were shown.
            player.sendBlockChange(location, location.getBlock().getBlockData());
        }
    }

    public void open(Player player, Home home) {
        // Starts at the first page with no search filter, so every eligible material is listed.
        open(player, home, 0, "");
    }

    public void open(Player player, Home home, int page, String search) {
        int size = getInt("chest-change-icon.layout.size", 54);
        String title = getString("chest-change-icon.title", "&8Choose Icon");

        // The holder carries home, page and search so the menu's state can be read back from the
        // open inventory.
        Inventory inventory = Bukkit.createInventory(new ChestChangeIconHolder(home, page, search), size,
            plugin.getMessageManager().parseText(title));

        // Filler goes first, so icons and buttons set afterwards replace any filler pane in the
        // same slot.
        setupFiller(inventory);
        setupItems(inventory, home, page, search);
        setupButtons(inventory);
        player.openInventory(inventory);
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

    private void setupItems(Inventory inventory, Home home, int page, String search) {
        List<Material> materials = getMaterials(search);
        List<Integer> slots = getIntList("chest-change-icon.items.slots");
        // With no configured slots, slots 0 to 44 hold icons, which are the top five rows of a
        // 54-slot chest.
        if (slots.isEmpty()) {
            for (int i = 0; i < 45; i++) {
                slots.add(i);
            }
        }

        // The page size cannot exceed the number of icon slots; for example, 30 configured slots
        // and per-page 45 give 30 icons per page.
        int perPage = Math.min(slots.size(), getInt("chest-change-icon.items.per-page", 45));
        if (perPage <= 0 || materials.isEmpty()) {
            return;
        }

        // Icons are paged by offset: with 45 per page, page 2 starts at material index 90 and slot
        // i shows material 90 + i. A page past the end shows no icons, because the first index
        // already fails the bound check.
        int start = page * perPage;
        for (int i = 0; i < perPage && i < slots.size(); i++) {
            int index = start + i;
            if (index >= materials.size()) {
                break;
            }
            int slot = slots.get(i);
            // A configured slot outside the inventory is skipped but still uses up a position in
            // the page, so that material is not shown on this page.
            if (slot < 0 || slot >= inventory.getSize()) {
                continue;
            }
            Material material = materials.get(index);
            inventory.setItem(slot, createIconItem(material, home));
        }
    }

    private ItemStack createIconItem(Material material, Home home) {
        String displayName = HomeDisplay.formatMaterialName(material);
        // The home's current icon is tinted green; the comparison ignores case, so a stored
        // "oak_log" still matches OAK_LOG.
        if (home.getIcon() != null && home.getIcon().equalsIgnoreCase(material.name())) {
            displayName = "<green>" + displayName + "</green>";
        }

        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }

        meta.displayName(plugin.getMessageManager().parseText(displayName)
            .decoration(TextDecoration.ITALIC, false));

        // Every icon gets the same configured lore, and an empty list leaves the item without
        // lore.
        List<String> lore = plugin.getChestGui().getStringList("chest-change-icon.items.lore");
        if (!lore.isEmpty()) {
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

    private void setupButtons(Inventory inventory) {
        // Default slots lie in the bottom row of the default 54-slot chest; slots 47, 49, 51 and
        // 52 are left to filler.
        setupButton(inventory, "search", "OAK_SIGN", "&fSearch", 45);
        setupButton(inventory, "default", "WHITE_BED", "&fDefault", 46);
        setupButton(inventory, "previous-page", "ARROW", "&fPrevious Page", 48);
        setupButton(inventory, "next-page", "ARROW", "&fNext Page", 50);
        setupButton(inventory, "back", "ARROW", "&7Back", 53);
    }

    private void setupButton(Inventory inventory, String name, String defaultMaterial, String defaultLabel,
                             int defaultSlot) {
        String path = "chest-change-icon.buttons." + name;
        if (!getBoolean(path + ".enabled", true)) {
            return;
        }

        int slot = getInt(path + ".slot", defaultSlot);
        // A configured slot outside the inventory, such as 53 in a 27-slot layout, drops the
        // button instead of failing.
        if (slot < 0 || slot >= inventory.getSize()) {
            return;
        }

        String material = getString(path + ".material", defaultMaterial);
        String label = getString(path + ".name", defaultLabel);
        inventory.setItem(slot, createItem(material, label, plugin.getChestGui().getStringList(path + ".lore")));
    }

    private void setupFiller(Inventory inventory) {
        if (!getBoolean("chest-change-icon.filler.enabled", true)) {
            return;
        }

        String material = getString("chest-change-icon.filler.material", "LIGHT_GRAY_STAINED_GLASS_PANE");
        String name = getString("chest-change-icon.filler.name", " ");
        List<String> lore = getStringList("chest-change-icon.filler.lore");
        List<Integer> slots = getIntList("chest-change-icon.filler.slots");
        for (Integer slot : slots) {
            // Null, negative or too-large entries in the configured filler slots are ignored.
            if (slot == null || slot < 0 || slot >= inventory.getSize()) {
                continue;
            }
            if (inventory.getItem(slot) == null) {
                inventory.setItem(slot, createItem(material, name, lore));
            }
        }
    }

    private List<Material> getMaterials(String search) {
        List<Material> materials = new ArrayList<>();
        // A null search behaves like an empty one, and trimming and lowercasing make "Oak " match
        // the same materials as "oak".
        String query = search == null ? "" : search.trim().toLowerCase();

        for (Material material : Material.values()) {
            // Only item materials are offered: air, legacy enum entries and materials that are not
            // items are excluded.
            if (material.isAir() || material.isLegacy() || !material.isItem()) {
                continue;
            }

            if (!query.isBlank()) {
                String materialName = material.name().toLowerCase();
                String displayName = HomeDisplay.formatMaterialName(material).toLowerCase();
                // A material matches if the query appears in either its enum name or its formatted
                // display name; for example, "oak" matches OAK_LOG through "oak_log".
                if (!materialName.contains(query) && !displayName.contains(query)) {
                    continue;
                }
            }

            materials.add(material);
        }

        // Sorting by enum name gives a fixed order, so a given page index always shows the same
        // materials for the same search.
        materials.sort(Comparator.comparing(Enum::name));
        return materials;
    }

    private ItemStack createItem(String materialName, String name) {
        Material material;
        try {
            // Config names may use hyphens and any case, so "light-gray-stained-glass-pane"
            // resolves to LIGHT_GRAY_STAINED_GLASS_PANE; an unknown name falls back to a gray
            // glass pane.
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

    private ItemStack createItem(String materialName, String name, List<String> lore) {
        ItemStack item = createItem(materialName, name);
        ItemMeta meta = item.getItemMeta();
        // With no lore, or an item type without meta, the item is returned with only its display
        // name.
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

    private int getInt(String path, int def) {
        return plugin.getChestGui().getInt(path, def);
    }

    private List<Integer> getIntList(String path) {
        return plugin.getChestGui().getIntegerList(path);
    }

    /**
     * Pairs the home being edited with the block position where the fake sign was placed, so that
     * position can be restored later.
     */
    private record SearchSession(Home home, Location location) {}

    public void openSearch(Player player, Home home) {
        // A client-side sign two blocks above the player serves as the search input
        Location location = player.getLocation().getBlock().getLocation().add(0, 2, 0);
        // The session is stored before the sign opens, so getPendingSearch already returns the
        // home while the sign editor is showing.
        pendingSearch.put(player.getUniqueId(), new SearchSession(home, location));

        // The sign block is sent only to this player and the world block stays unchanged;
        // removePendingSearch later resends the real block.
        player.sendBlockChange(location, Material.OAK_SIGN.createBlockData());
        player.openVirtualSign(Position.block(location), Side.FRONT);
    }
}
