/*
 * Builds and opens a chest-inventory menu that lists a player's homes, with every slot, item and
 * label taken from settings read through plugin.getChestGui(). open sizes the inventory and makes
 * it owned by a fresh ChestGUIHolder carrying the player's UUID, page, show-more step and a
 * slot-to-home-index map. It then draws filler first, then either the main menu (page 0: header,
 * the current step's home slots and a show-more button) or a later page, and finally the
 * navigation arrows. Each drawn home slot is recorded in the holder through setHomeIndex, so the
 * inventory slot can be mapped back to a zero-based home index. Later pages continue that index
 * after the homes shown on page 0, and refresh redraws only the home slots when page 0 is already
 * open.
 */
package me.si.sihome.chestgui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.si.sihome.Sihome;
import me.si.sihome.model.Home;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Holds no per-player state of its own; each open builds a new holder and inventory, so one
 * instance can serve every player.
 */
public class ChestHomesGUI {

    /**
     * Source of the menu settings, text parsing through getMessageManager and home data through
     * getHomeManager.
     */
    private final Sihome plugin;

    public ChestHomesGUI(Sihome plugin) {
        this.plugin = plugin;
    }

    /**
     * Opens the main menu at show-more step 0.
     */
    public void open(Player player) {
        open(player, 0, 0);
    }

    /**
     * showMoreStep selects the chest-menu.layout.steps.<n> section, and it is passed along on
     * later pages too because that step's slot count decides where page 1's numbering starts.
     */
    public void open(Player player, int page, int showMoreStep) {
        int size = getSize(page, showMoreStep);
        String title = getString("chest-menu.title", "&8Homes");

        // Starts empty and is handed to the holder; the home setup methods fill it through
        // holder.setHomeIndex.
        Map<Integer, Integer> homeSlots = new HashMap<>();

        ChestGUIHolder holder = new ChestGUIHolder(
                player.getUniqueId(),
                page,
                showMoreStep,
                homeSlots
        );

        // Making the holder the owner lets later code find it with inventory.getHolder(), both to
        // record home indices and for refresh to recognise this menu.
        Inventory inventory = Bukkit.createInventory(
                holder,
                size,
                plugin.getMessageManager().parseText(title)
        );

        // Filler goes first, so the header, homes and navigation overwrite it wherever their slots
        // overlap.
        fillDecoration(inventory, page, showMoreStep);

        if (page == 0) {
            setupHeader(inventory);
            setupFirstPageHomes(player, inventory, showMoreStep);
            setupShowMore(inventory, showMoreStep);
        } else {
            setupNextPageHomes(player, inventory, page, showMoreStep);
        }

        // Drawn last, so an arrow replaces a home or filler item that shares its slot.
        setupNavigation(player, inventory, page, showMoreStep);

        player.openInventory(inventory);
    }

    private void setupFirstPageHomes(Player player, Inventory inventory, int showMoreStep) {
        // The position in this list is the home index, so the step's slot count is how many homes
        // page 0 shows.
        List<Integer> displaySlots = getStepSlots(showMoreStep);
        int homeLimit = plugin.getHomeManager().getHomeLimit(player);

        // The cast holds because open created the inventory with a ChestGUIHolder; the null checks
        // below only skip recording.
        ChestGUIHolder holder = (ChestGUIHolder) inventory.getHolder();

        for (int i = 0; i < displaySlots.size(); i++) {
            int inventorySlot = displaySlots.get(i);
            int homeNumber = i + 1;

            if (holder != null) {
                // The mapping is recorded for locked slots as well as for empty and occupied ones.
                holder.setHomeIndex(inventorySlot, i);
            }

            // homeNumber is one-based. With a limit of 3, indices 0 to 2 show homes and index 3
            // (home 4) onward shows the locked item.
            if (homeNumber > homeLimit) {
                inventory.setItem(inventorySlot, createItem(
                        getString("chest-menu.homes.locked.material", "GRAY_STAINED_GLASS_PANE"),
                        getString("chest-menu.homes.locked.name", "<gray>Locked</gray>"),
                        getStringList("chest-menu.homes.locked.lore")
                ));
            } else {
                // Looks the home up by its zero-based index, the same value stored in the holder.
                Home home = plugin.getHomeManager().getHomeBySlot(player.getUniqueId(), i);

                if (home == null) {
                    inventory.setItem(inventorySlot, createItem(
                            getString("chest-menu.homes.empty.material", "OAK_SIGN"),
                            getString("chest-menu.homes.empty.name", "<gray>%home%</gray>")
                                    .replace("%home%", "Home " + homeNumber),
                            getStringList("chest-menu.homes.empty.lore")
                    ));
                } else {
                    String name = getString("chest-menu.homes.occupied.name", "<white>%home%</white>")
                            .replace("%home%", home.getName());

                    Material homeIcon;
                    // The icon is normalised before lookup, so "red-bed" becomes RED_BED; an
                    // unknown name, or a null icon that throws NullPointerException, falls back to
                    // WHITE_BED.
                    try {
                        homeIcon = Material.valueOf(home.getIcon().toUpperCase().replace("-", "_"));
                    } catch (IllegalArgumentException | NullPointerException e) {
                        homeIcon = Material.WHITE_BED;
                    }

                    inventory.setItem(inventorySlot, createItem(
                            homeIcon.name(),
                            name,
                            getStringList("chest-menu.homes.occupied.lore")
                    ));
                }
            }
        }
    }

    private void setupNextPageHomes(Player player, Inventory inventory, int page, int showMoreStep) {
        // All pages after the first share this one slot layout.
        List<Integer> slots = getIntList("chest-menu.pages.layout.home-slots");
        // The per-page setting is capped by the slot count: with 28 slots, a setting of 30 gives
        // 28, and an absent setting defaults to 28.
        int homesPerPage = Math.min(slots.size(), getInt("chest-menu.pages.homes-per-page", slots.size()));

        // With no usable slots nothing is drawn, and the start calculation below never uses a zero
        // page size.
        if (homesPerPage <= 0) return;

        int firstPageVisible = getStepSlots(showMoreStep).size();
        // Page 1 starts right after page 0's homes. With 7 step slots and 28 per page, page 1
        // starts at index 7 and page 2 at 7 + 28 = 35.
        int start = firstPageVisible + ((page - 1) * homesPerPage);

        ChestGUIHolder holder = (ChestGUIHolder) inventory.getHolder();
        int homeLimit = plugin.getHomeManager().getHomeLimit(player);

        for (int i = 0; i < homesPerPage && i < slots.size(); i++) {
            int inventorySlot = slots.get(i);
            int homeSlot = start + i;

            if (holder != null) {
                holder.setHomeIndex(inventorySlot, homeSlot);
            }

            // homeSlot is zero-based, so with a limit of 10, index 10 and beyond are locked, which
            // matches the first-page rule.
            if (homeSlot >= homeLimit) {
                inventory.setItem(inventorySlot, createItem(
                        getString("chest-menu.homes.locked.material", "GRAY_STAINED_GLASS_PANE"),
                        getString("chest-menu.homes.locked.name", "<gray>Locked</gray>"),
                        getStringList("chest-menu.homes.locked.lore")
                ));
            } else {
                Home home = plugin.getHomeManager().getHomeBySlot(player.getUniqueId(), homeSlot);

                // Empty slots on later pages use the pages.empty settings (a blank pane by
                // default) instead of the numbered homes.empty sign used on page 0.
                if (home == null) {
                    inventory.setItem(inventorySlot, createItem(
                            getString("chest-menu.pages.empty.material", "GRAY_STAINED_GLASS_PANE"),
                            getString("chest-menu.pages.empty.name", " "),
                            getStringList("chest-menu.pages.empty.lore")
                    ));
                } else {
                    String name = getString("chest-menu.homes.occupied.name", "&f%home%")
                            .replace("%home%", home.getName());

                    Material homeIcon;
                    try {
                        homeIcon = Material.valueOf(home.getIcon().toUpperCase().replace("-", "_"));
                    } catch (IllegalArgumentException | NullPointerException e) {
                        homeIcon = Material.WHITE_BED;
                    }

                    inventory.setItem(inventorySlot, createItem(
                            homeIcon.name(),
                            name,
                            getStringList("chest-menu.homes.occupied.lore")
                    ));
                }
            }
        }
    }

    private void setupHeader(Inventory inventory) {
        // The header is on unless the setting turns it off.
        if (!getBoolean("chest-menu.decoration.header.enabled", true)) {
            return;
        }

        int slot = getInt("chest-menu.decoration.header.slot", 4);
        // A slot outside the inventory is skipped instead of being passed to setItem.
        if (!isValidSlot(inventory, slot)) return;

        inventory.setItem(slot, createItem(
                getString("chest-menu.decoration.header.material", "WHITE_BANNER"),
                getString("chest-menu.decoration.header.name", "&fHomes"),
                getStringList("chest-menu.decoration.header.lore")
        ));
    }

    /**
     * The button appears only if the current step enables it and the next step defines home slots.
     * For example, step 0 shows it only when steps.1.home-slots is non-empty.
     */
    private void setupShowMore(Inventory inventory, int showMoreStep) {
        String basePath = "chest-menu.layout.steps." + showMoreStep + ".navigation.show-more";

        if (!getBoolean(basePath + ".enabled", false)) {
            return;
        }

        int nextStep = showMoreStep + 1;
        List<Integer> nextStepSlots = getIntList("chest-menu.layout.steps." + nextStep + ".home-slots");

        if (nextStepSlots.isEmpty()) {
            return;
        }

        // The default of -1 fails isValidSlot, so a missing slot setting hides the button.
        int slot = getInt(basePath + ".slot", -1);
        if (!isValidSlot(inventory, slot)) return;

        inventory.setItem(slot, createItem(
                getString(basePath + ".material", "LEVER"),
                getString(basePath + ".name", "<white>Show More</white>"),
                getStringList(basePath + ".lore")
        ));
    }

    private void setupNavigation(Player player, Inventory inventory, int page, int showMoreStep) {
        // One switch controls navigation on both the main menu and the later pages.
        if (!getBoolean("chest-menu.pages.enabled", true)) {
            return;
        }

        if (page == 0) {
            setupMainMenuPaginationNavigation(player, inventory, showMoreStep);
            return;
        }

        setupPaginationNavigation(player, inventory, page, showMoreStep);
    }

    /**
     * Main-menu arrows come from the current step's own navigation section, not from the shared
     * page layout.
     */
    private void setupMainMenuPaginationNavigation(Player player, Inventory inventory, int showMoreStep) {
        String basePath = "chest-menu.layout.steps." + showMoreStep + ".navigation.";

        if (getBoolean(basePath + "previous-page.enabled", false)) {
            int slot = getInt(basePath + "previous-page.slot", -1);
            if (isValidSlot(inventory, slot)) {
                inventory.setItem(slot, createItem(
                        getString(basePath + "previous-page.material", "ARROW"),
                        getString(basePath + "previous-page.name", "<white>Previous Page</white>"),
                        getStringList(basePath + "previous-page.lore")
                ));
            }
        }

        // The next-page arrow needs both its setting and at least one home index beyond what page
        // 0 shows.
        if (getBoolean(basePath + "next-page.enabled", false) && hasNextPage(player, 0, showMoreStep)) {
            int slot = getInt(basePath + "next-page.slot", -1);
            if (isValidSlot(inventory, slot)) {
                inventory.setItem(slot, createItem(
                        getString(basePath + "next-page.material", "ARROW"),
                        getString(basePath + "next-page.name", "<white>Next Page</white>"),
                        getStringList(basePath + "next-page.lore")
                ));
            }
        }
    }

    private void setupPaginationNavigation(Player player, Inventory inventory, int page, int showMoreStep) {
        // Later pages take their arrow settings from the shared page layout, whatever the step.
        String basePath = "chest-menu.pages.layout.navigation.";

        if (hasPreviousPage(page) && getBoolean(basePath + "previous-page.enabled", false)) {
            int slot = getInt(basePath + "previous-page.slot", -1);
            if (isValidSlot(inventory, slot)) {
                inventory.setItem(slot, createItem(
                        getString(basePath + "previous-page.material", "ARROW"),
                        getString(basePath + "previous-page.name", "<white>Previous Page</white>"),
                        getStringList(basePath + "previous-page.lore")
                ));
            }
        }

        if (hasNextPage(player, page, showMoreStep) && getBoolean(basePath + "next-page.enabled", false)) {
            int slot = getInt(basePath + "next-page.slot", -1);
            if (isValidSlot(inventory, slot)) {
                inventory.setItem(slot, createItem(
                        getString(basePath + "next-page.material", "ARROW"),
                        getString(basePath + "next-page.name", "<white>Next Page</white>"),
                        getStringList(basePath + "next-page.lore")
                ));
            }
        }
    }

    /**
     * Works out where the page after this one would start and compares it with the home limit.
     * With a limit of 10, 7 step slots and 28 per page, page 0 gives 7 < 10, so true; page 1 gives
     * 7 + 28 = 35, so false.
     */
    private boolean hasNextPage(Player player, int page, int showMoreStep) {
        int homeLimit = plugin.getHomeManager().getHomeLimit(player);
        // A player allowed no homes never gets a next page.
        if (homeLimit <= 0) return false;

        int firstPageVisible = getStepSlots(showMoreStep).size();
        List<Integer> slots = getIntList("chest-menu.pages.layout.home-slots");
        int homesPerPage = Math.min(slots.size(), getInt("chest-menu.pages.homes-per-page", slots.size()));

        // Mirrors the guard in setupNextPageHomes, so an arrow never leads to a page that would
        // draw no homes.
        if (homesPerPage <= 0) return false;

        int nextStart = firstPageVisible + (page * homesPerPage);
        return nextStart < homeLimit;
    }

    private boolean hasPreviousPage(int page) {
        return page > 0;
    }

    /**
     * Later pages use the page layout size, 54 by default. Page 0 uses the step's size only when
     * it is positive and falls back to 54 otherwise.
     */
    private int getSize(int page, int showMoreStep) {
        if (page > 0) {
            return getInt("chest-menu.pages.layout.size", 54);
        }

        int stepSize = getInt("chest-menu.layout.steps." + showMoreStep + ".size", -1);
        if (stepSize > 0) return stepSize;

        return 54;
    }

    private List<Integer> getStepSlots(int step) {
        return getIntList("chest-menu.layout.steps." + step + ".home-slots");
    }

    /**
     * Filler slots come from the page layout on later pages and from the current step on page 0.
     * Each slot gets the same material, name and lore.
     */
    private void fillDecoration(Inventory inventory, int page, int showMoreStep) {
        if (!getBoolean("chest-menu.decoration.filler.enabled", true)) {
            return;
        }

        String material = getString("chest-menu.decoration.filler.material", "LIGHT_GRAY_STAINED_GLASS_PANE");
        String name = getString("chest-menu.decoration.filler.name", " ");
        List<String> lore = getStringList("chest-menu.decoration.filler.lore");
        List<Integer> slots;

        if (page > 0) {
            slots = getIntList("chest-menu.pages.layout.filler-slots");
        } else {
            slots = getIntList("chest-menu.layout.steps." + showMoreStep + ".filler-slots");
        }

        for (Integer slot : slots) {
            if (isValidSlot(inventory, slot)) {
                inventory.setItem(slot, createItem(material, name, lore));
            }
        }
    }

    /**
     * Redraws the menu for the given page and step and reopens it when needed.
     */
    public void refresh(Player player, int page, int showMoreStep) {
        Inventory inventory = player.getOpenInventory().getTopInventory();

        // If the player's top inventory is not this menu, a full open is the only way to show it.
        if (!(inventory.getHolder() instanceof ChestGUIHolder)) {
            open(player, page, showMoreStep);
            return;
        }

        // Later pages are always rebuilt in full rather than updated in place.
        if (page > 0) {
            open(player, page, showMoreStep);
            return;
        }

        // Page 0 is updated in the open inventory, so the header, filler and arrows stay as they
        // are and only the home slots change.
        setupHomesOnly(player, inventory, showMoreStep);
    }

    /**
     * Slots are emptied first, then setupFirstPageHomes fills every one of them again and records
     * their indices in the holder once more.
     */
    private void setupHomesOnly(Player player, Inventory inventory, int showMoreStep) {
        List<Integer> displaySlots = getStepSlots(showMoreStep);

        for (Integer slot : displaySlots) {
            if (slot >= 0 && slot < inventory.getSize()) {
                inventory.setItem(slot, null);
            }
        }

        setupFirstPageHomes(player, inventory, showMoreStep);
    }

    /**
     * An unrecognised material name becomes a gray stained glass pane. The name is parsed by the
     * message manager, and italics are turned off because Minecraft shows custom item names in
     * italics by default.
     */
    private ItemStack createItem(String materialName, String name) {
        Material material;
        try {
            material = Material.valueOf(materialName.toUpperCase().replace("-", "_"));
        } catch (IllegalArgumentException e) {
            material = Material.GRAY_STAINED_GLASS_PANE;
        }

        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            meta.displayName(plugin.getMessageManager().parseText(name).decoration(TextDecoration.ITALIC, false));
            item.setItemMeta(meta);
        }

        return item;
    }

    /**
     * A null or empty lore list leaves the item with its name only. Each lore line is parsed and
     * set to non-italic in the same way as the name.
     */
    private ItemStack createItem(String materialName, String name, List<String> lore) {
        ItemStack item = createItem(materialName, name);
        ItemMeta meta = item.getItemMeta();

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

    /**
     * Every setting lookup below goes through plugin.getChestGui() and returns the given default
     * when a path is absent. The list getters take no default.
     */
    private String getString(String path, String def) {
        return plugin.getChestGui().getString(path, def);
    }

    private boolean getBoolean(String path, boolean def) {
        return plugin.getChestGui().getBoolean(path, def);
    }

    private int getInt(String path, int def) {
        return plugin.getChestGui().getInt(path, def);
    }

    private List<Integer> getIntList(String path) {
        return plugin.getChestGui().getIntegerList(path);
    }

    private List<String> getStringList(String path) {
        return plugin.getChestGui().getStringList(path);
    }

    /**
     * A valid slot lies in the range 0 to size - 1, so the -1 defaults used for optional slots
     * always fail this check.
     */
    private boolean isValidSlot(Inventory inventory, int slot) {
        return slot >= 0 && slot < inventory.getSize();
    }
}
