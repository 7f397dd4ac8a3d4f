/*
 * Routes clicks in the chest-based home menus, and text typed into sign editors, to the matching
 * action. onInventoryClick reads the top inventory's holder to tell which menu is open: manage,
 * delete confirm, icon picker or the main homes list. It ignores clicks outside that inventory or
 * by someone other than the menu's owner, cancels the rest, and passes the slot to a handler. Slot
 * positions, actions and page sizes are read from the chest GUI configuration on every click. The
 * two sign listeners finish the icon-search and rename flows that other menus start by recording a
 * pending home per player, clear that record, then reopen a menu.
 */
package me.si.sihome.chestgui;

import io.papermc.paper.event.packet.UncheckedSignChangeEvent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import me.si.sihome.Sihome;
import me.si.sihome.model.Home;
import me.si.sihome.util.HomeDisplay;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/**
 * Registered as a Bukkit listener; the plugin reference is its only state and gives access to the
 * managers, GUIs and configuration sections.
 */
public class ChestGUIListener implements Listener {

    private final Sihome plugin;

    public ChestGUIListener(Sihome plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        // The top inventory is used even when the click lands in the player's own inventory below
        // it. Raw slots at or past the top inventory's size belong to the bottom inventory, and
        // negative ones mean outside the window, so the range check drops both.
        Inventory clickedInventory = event.getView().getTopInventory();
        int rawSlot = event.getRawSlot();
        if (rawSlot < 0 || rawSlot >= clickedInventory.getSize()) {
            return;
        }

        Object rawHolder = clickedInventory.getHolder();
        // Sub-menus are matched before the general homes menu. The manage menu compares the stored
        // player's UUID, while the delete and icon menus compare the home's owner. A mismatch
        // returns before cancelling, so that click is left uncancelled.
        if (rawHolder instanceof ChestManageHolder manageHolder) {
            if (!manageHolder.getPlayer().getUniqueId().equals(player.getUniqueId())) {
                return;
            }

            // Cancelling before dispatch keeps the clicked item in place whatever the handler then
            // does.
            event.setCancelled(true);
            handleManageClick(player, manageHolder, rawSlot);
            return;
        }

        if (rawHolder instanceof ChestDeleteHolder deleteHolder) {
            if (!deleteHolder.getHome().getOwner().equals(player.getUniqueId())) {
                return;
            }

            event.setCancelled(true);
            handleDeleteClick(player, deleteHolder, rawSlot);
            return;
        }

        if (rawHolder instanceof ChestChangeIconHolder iconHolder) {
            if (!iconHolder.getHome().getOwner().equals(player.getUniqueId())) {
                return;
            }

            event.setCancelled(true);
            handleChangeIconClick(player, iconHolder, rawSlot);
            return;
        }

        // Any other holder is not one of these menus, so the click is left untouched.
        if (!(rawHolder instanceof ChestGUIHolder homesHolder)) {
            return;
        }

        if (!homesHolder.getOwner().equals(player.getUniqueId())) {
            return;
        }

        event.setCancelled(true);

        // The header button acts only on page 0 and only when its command is enabled. A leading
        // slash is stripped because Bukkit dispatches command text without it, so "/spawn" becomes
        // "spawn".
        int headerSlot = plugin.getChestGui().getInt("chest-menu.decoration.header.slot", 4);
        if (homesHolder.getPage() == 0
                && rawSlot == headerSlot
                && plugin.getChestGui().getBoolean("chest-menu.decoration.header.command.enabled", false)) {
            String command = plugin.getChestGui().getString("chest-menu.decoration.header.command.command", "");
            if (command != null && !command.isBlank()) {
                command = command.trim();
                if (command.startsWith("/")) {
                    command = command.substring(1);
                }

                // Matching is case-insensitive, and any executor value other than console runs the
                // command as the clicking player.
                String executor = plugin.getChestGui()
                        .getString("chest-menu.decoration.header.command.executor", "player")
                        .toLowerCase();

                if (executor.equals("console")) {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
                } else {
                    player.performCommand(command);
                }
            }
            // Returns even for a blank command, so on page 0 with the command enabled the header
            // slot never falls through to home or navigation handling.
            return;
        }

        // homeSlots maps an inventory slot to a home's slot index. Slots missing from the map fall
        // through to the navigation buttons.
        Map<Integer, Integer> homeSlots = homesHolder.getHomeSlots();
        Integer homeSlot = homeSlots.get(rawSlot);
        if (homeSlot != null) {
            handleHomeClick(player, homesHolder, homeSlot, event.getClick());
            return;
        }

        handleNavigation(player, homesHolder, rawSlot);
    }

    /**
     * The index is checked against the player's current limit, so a displayed slot beyond it does
     * nothing. An empty index runs sethome with a name built from the one-based index: index 2
     * gives "home3". The same page and step are then redrawn. For a filled index, the action
     * configured for the click type runs. Unknown actions are logged and otherwise ignored.
     */
    private void handleHomeClick(Player player, ChestGUIHolder holder, int homeSlot, ClickType clickType) {
        int homeLimit = plugin.getHomeManager().getHomeLimit(player);
        if (homeSlot < 0 || homeSlot >= homeLimit) {
            return;
        }

        Home home = plugin.getHomeManager().getHomeBySlot(player.getUniqueId(), homeSlot);
        if (home == null) {
            // Empty slot: create a home with a default name and redraw the menu
            String suggestedName = "home" + (homeSlot + 1);
            // The home is created through the sethome command, so whether it exists afterwards
            // depends on that command; the menu is refreshed either way.
            player.performCommand("sethome " + suggestedName);
            plugin.getChestHomesGUI().refresh(player, holder.getPage(), holder.getShowMoreStep());
            return;
        }

        String actionPath = getHomeActionPath(clickType);
        String action = plugin.getChestGui().getString(actionPath, "nothing");
        if (action == null || action.isBlank()) {
            return;
        }

        // The action is trimmed and lowercased, so " Teleport " selects teleport.
        switch (action.trim().toLowerCase()) {
            case "teleport" -> {
                // Closed first so the menu does not stay open after the home command runs.
                player.closeInventory();
                player.performCommand("home " + home.getName());
            }
            case "manage" -> plugin.getChestManageGUI().open(player, home);
            case "delete" -> plugin.getChestDeleteGUI().open(player, home);
            case "nothing" -> {
            }
            default -> plugin.getLogger().warning("Invalid home click action: " + action + " at " + actionPath);
        }
    }

    /**
     * Shift is tested first because a shift-left click also reports isLeftClick. A null click type
     * falls back to the left-click action. Clicks that are neither left nor right, such as middle
     * or number-key clicks, use other-click.
     */
    private String getHomeActionPath(ClickType clickType) {
        if (clickType == null) {
            return "chest-menu.home-actions.left-click";
        }

        if (clickType.isShiftClick()) {
            if (clickType.isLeftClick()) {
                return "chest-menu.home-actions.shift-left-click";
            }
            if (clickType.isRightClick()) {
                return "chest-menu.home-actions.shift-right-click";
            }
        }

        if (clickType.isLeftClick()) {
            return "chest-menu.home-actions.left-click";
        }
        if (clickType.isRightClick()) {
            return "chest-menu.home-actions.right-click";
        }

        return "chest-menu.home-actions.other-click";
    }

    /**
     * Page 0 takes its next-page slot from the current show-more step's layout and has no previous
     * button. Later pages use the shared pagination layout. A missing slot key yields -1, which no
     * in-range raw slot can equal, so that button never triggers.
     */
    private void handleNavigation(Player player, ChestGUIHolder holder, int slot) {
        int currentPage = holder.getPage();
        int showMoreStep = holder.getShowMoreStep();
        String stepNavPath = "chest-menu.layout.steps." + showMoreStep + ".navigation.";
        String paginationNavPath = "chest-menu.pages.layout.navigation.";

        int showMoreSlot = plugin.getChestGui().getInt(stepNavPath + "show-more.slot", -1);
        int nextSlot;
        int previousSlot;
        if (currentPage == 0) {
            nextSlot = plugin.getChestGui().getInt(stepNavPath + "next-page.slot", -1);
            previousSlot = -1;
        } else {
            nextSlot = plugin.getChestGui().getInt(paginationNavPath + "next-page.slot", -1);
            previousSlot = plugin.getChestGui().getInt(paginationNavPath + "previous-page.slot", -1);
        }

        // Show more reopens page 0 with the next step's layout, but only if that step defines home
        // slots. At step 1 it checks steps.2.home-slots and does nothing when that list is empty.
        if (currentPage == 0 && slot == showMoreSlot) {
            int nextStep = showMoreStep + 1;
            List<Integer> nextStepSlots = plugin.getChestGui()
                    .getIntegerList("chest-menu.layout.steps." + nextStep + ".home-slots");
            if (!nextStepSlots.isEmpty()) {
                plugin.getChestHomesGUI().open(player, 0, nextStep);
            }
            return;
        }

        // Previous is tested before next, so if both are configured on the same slot, previous
        // wins.
        if (hasPreviousPage(currentPage) && slot == previousSlot) {
            plugin.getChestHomesGUI().open(player, currentPage - 1, showMoreStep);
            return;
        }

        // The slot comparison runs first, so the page computation happens only for a next-page
        // click.
        if (slot == nextSlot && hasNextPage(player, currentPage, showMoreStep)) {
            plugin.getChestHomesGUI().open(player, currentPage + 1, showMoreStep);
        }
    }

    /**
     * A button is matched only while its enabled flag is true, so a disabled button's slot falls
     * through. If two enabled buttons share a slot, the first in the order teleport, rename,
     * change icon, delete, back wins. The defaults are slots 11, 13, 15, 22 and 26.
     */
    private void handleManageClick(Player player, ChestManageHolder holder, int slot) {
        Home home = holder.getHome();
        // A missing home closes the menu instead of acting on nothing.
        if (home == null) {
            player.closeInventory();
            return;
        }

        if (plugin.getChestGui().getBoolean("chest-manage.buttons.teleport.enabled", true)) {
            int teleportSlot = plugin.getChestGui().getInt("chest-manage.buttons.teleport.slot", 11);
            if (slot == teleportSlot) {
                player.closeInventory();
                player.performCommand("home " + home.getName());
                return;
            }
        }

        if (plugin.getChestGui().getBoolean("chest-manage.buttons.rename.enabled", true)) {
            int renameSlot = plugin.getChestGui().getInt("chest-manage.buttons.rename.slot", 13);
            if (slot == renameSlot) {
                plugin.getChestRenameGUI().open(player, home);
                return;
            }
        }

        if (plugin.getChestGui().getBoolean("chest-manage.buttons.change-icon.enabled", true)) {
            int changeIconSlot = plugin.getChestGui().getInt("chest-manage.buttons.change-icon.slot", 15);
            if (slot == changeIconSlot) {
                plugin.getChestChangeIconGUI().open(player, home);
                return;
            }
        }

        if (plugin.getChestGui().getBoolean("chest-manage.buttons.delete.enabled", true)) {
            int deleteSlot = plugin.getChestGui().getInt("chest-manage.buttons.delete.slot", 22);
            if (slot == deleteSlot) {
                plugin.getChestDeleteGUI().open(player, home);
                return;
            }
        }

        if (plugin.getChestGui().getBoolean("chest-manage.buttons.back.enabled", true)) {
            int backSlot = plugin.getChestGui().getInt("chest-manage.buttons.back.slot", 26);
            if (slot == backSlot) {
                // Back uses the one-argument open, passing no page or step.
                plugin.getChestHomesGUI().open(player);
            }
        }
    }

    /**
     * Cancel returns to the manage menu for the same home. Slots other than cancel or confirm do
     * nothing, and neither button has an enabled flag. Confirm deletes by name, charges the
     * delhome cost, sends home-delete with the name filled in, then reopens the homes menu.
     */
    private void handleDeleteClick(Player player, ChestDeleteHolder holder, int slot) {
        Home home = holder.getHome();
        int cancelSlot = plugin.getChestGui().getInt("chest-delete.buttons.cancel.slot", 11);
        int confirmSlot = plugin.getChestGui().getInt("chest-delete.buttons.confirm.slot", 15);

        if (slot == cancelSlot) {
            plugin.getChestManageGUI().open(player, home);
            return;
        }

        if (slot != confirmSlot) {
            return;
        }

        // Affordability is checked before deleting, so a player who cannot pay keeps the home and
        // the confirm menu stays open.
        if (!plugin.getCommandCostManager().canAfford(player, "delhome")) {
            plugin.getMessageManager().send(player, "not-enough-money");
            return;
        }

        plugin.getHomeManager().deleteHome(player.getUniqueId(), home.getName());
        plugin.getCommandCostManager().charge(player, "delhome");
        plugin.getMessageManager().send(player, "home-delete", "%home%", home.getName());
        plugin.getChestHomesGUI().open(player);
    }

    /**
     * Acts only when the icon GUI has a pending search for this player, and then cancels the
     * event. The first non-blank line, converted to plain text and trimmed, becomes the query. If
     * every line is blank, the query is empty, which getChangeIconMaterials treats as no filter.
     * The pending entry is removed before the picker reopens at page 0.
     */
    @EventHandler
    public void onSearchSign(UncheckedSignChangeEvent event) {
        Player player = event.getPlayer();
        Home home = plugin.getChestChangeIconGUI().getPendingSearch(player);
        if (home == null) {
            return;
        }

        event.setCancelled(true);

        String search = event.lines().stream()
                .map(PlainTextComponentSerializer.plainText()::serialize)
                .map(String::trim)
                .filter(line -> !line.isEmpty())
                .findFirst()
                .orElse("");

        plugin.getChestChangeIconGUI().removePendingSearch(player);
        plugin.getChestChangeIconGUI().open(player, home, 0, search);
    }

    /**
     * Acts only when the rename GUI holds a home for this player, then cancels the event. The new
     * name is taken the same way as the search query: the first non-blank plain-text line,
     * trimmed.
     */
    @EventHandler
    public void onRenameSign(UncheckedSignChangeEvent event) {
        Player player = event.getPlayer();
        Home home = plugin.getChestRenameGUI().getHome(player);
        if (home == null) {
            return;
        }

        event.setCancelled(true);

        String newName = event.lines().stream()
                .map(PlainTextComponentSerializer.plainText()::serialize)
                .map(String::trim)
                .filter(line -> !line.isEmpty())
                .findFirst()
                .orElse("");

        // The pending rename is cleared before any check, so every outcome below, including a
        // rejected name, ends the rename.
        plugin.getChestRenameGUI().clear(player);

        // Checks run in order: blank input, name validity, an existing home with that name, then
        // the renamehome cost. Each failure except blank input sends a message. Every failure
        // reopens the manage menu for the unchanged home.
        if (newName.isBlank()) {
            plugin.getChestManageGUI().open(player, home);
            return;
        }

        if (!plugin.getHomeManager().isValidHomeName(newName)) {
            plugin.getMessageManager().send(player, "home-name-invalid", "%home%", newName);
            plugin.getChestManageGUI().open(player, home);
            return;
        }
        if (plugin.getHomeManager().hasHome(player.getUniqueId(), newName)) {
            plugin.getMessageManager().send(player, "home-exists", "%home%", newName);
            plugin.getChestManageGUI().open(player, home);
            return;
        }

        if (!plugin.getCommandCostManager().canAfford(player, "renamehome")) {
            plugin.getMessageManager().send(player, "not-enough-money");
            plugin.getChestManageGUI().open(player, home);
            return;
        }

        // The name is read before renameHome runs. Afterwards the home is looked up again by the
        // new name, and the manage menu opens on that record. If the lookup returns null, the
        // homes menu opens instead.
        String oldName = home.getName();
        plugin.getHomeManager().renameHome(player.getUniqueId(), oldName, newName);
        plugin.getCommandCostManager().charge(player, "renamehome");

        Home renamed = plugin.getHomeManager().getHome(player.getUniqueId(), newName);
        if (renamed != null) {
            plugin.getChestManageGUI().open(player, renamed);
        } else {
            plugin.getChestHomesGUI().open(player);
        }
    }

    /**
     * Builds the icon choices from every item material that is neither legacy nor air, sorted by
     * enum name. When a query is given, it keeps materials whose enum name or formatted display
     * name contains it, ignoring case; "oak" keeps OAK_PLANKS. A null search counts as empty.
     * Click handling maps a page and slot position to an index in this list, so this order decides
     * which material a slot selects.
     */
    private List<Material> getChangeIconMaterials(String search) {
        List<Material> materials = new ArrayList<>();
        String query = search == null ? "" : search.trim().toLowerCase();
        for (Material material : Material.values()) {
            if (!material.isItem() || material.isLegacy() || material.isAir()) {
                continue;
            }

            if (!query.isBlank()) {
                String materialName = material.name().toLowerCase();
                String displayName = HomeDisplay.formatMaterialName(material).toLowerCase();
                if (!materialName.contains(query) && !displayName.contains(query)) {
                    continue;
                }
            }

            materials.add(material);
        }

        materials.sort(Comparator.comparing(Enum::name));
        return materials;
    }

    /**
     * Counts against the player's home limit, not the number of homes they own, so pages of empty
     * slots up to the limit stay reachable. Page 0 holds as many homes as the current step has
     * slots. Each later page holds the smaller of the page layout's slot count and homes-per-page.
     * With 9 first-page slots, 18 per page and a limit of 30, the next-page start is 9 on page 0
     * and 27 on page 1, both below 30. On page 2 it is 45, so page 2 is last.
     */
    private boolean hasNextPage(Player player, int currentPage, int showMoreStep) {
        int homeLimit = plugin.getHomeManager().getHomeLimit(player);
        if (homeLimit <= 0) {
            return false;
        }

        // The first page shows the current step's slots; later pages hold homes-per-page each
        int firstPageVisible = plugin.getChestGui()
                .getIntegerList("chest-menu.layout.steps." + showMoreStep + ".home-slots")
                .size();
        int pageSlots = plugin.getChestGui().getIntegerList("chest-menu.pages.layout.home-slots").size();
        int homesPerPage = Math.min(pageSlots, plugin.getChestGui().getInt("chest-menu.pages.homes-per-page", pageSlots));
        if (homesPerPage <= 0) {
            return false;
        }

        int nextStart = firstPageVisible + (currentPage * homesPerPage);
        return nextStart < homeLimit;
    }

    /**
     * Uses the same per-page rule as the click handler: the smaller of the slot count (45 when no
     * slots are listed) and items.per-page. With 100 matches and 45 per page, pages 0 to 2 exist:
     * from page 1, (1 + 1) * 45 = 90 < 100, but from page 2, 3 * 45 = 135 is not.
     */
    private boolean hasNextIconPage(Home home, int currentPage, String search) {
        List<Material> materials = getChangeIconMaterials(search);
        List<Integer> itemSlots = plugin.getChestGui().getIntegerList("chest-change-icon.items.slots");
        int perPage = Math.min(
                itemSlots.isEmpty() ? 45 : itemSlots.size(),
                plugin.getChestGui().getInt("chest-change-icon.items.per-page", 45)
        );
        if (perPage <= 0) {
            return false;
        }

        return (currentPage + 1) * perPage < materials.size();
    }

    private boolean hasPreviousPage(int currentPage) {
        return currentPage > 0;
    }

    /**
     * Buttons are tested before item slots, so a button slot also listed in items.slots acts as
     * the button. Previous and next keep the current search, and previous does nothing on page 0.
     */
    private void handleChangeIconClick(Player player, ChestChangeIconHolder holder, int slot) {
        Home home = holder.getHome();
        if (home == null) {
            plugin.getChestHomesGUI().open(player);
            return;
        }

        int previousSlot = plugin.getChestGui().getInt("chest-change-icon.buttons.previous-page.slot", 48);
        int nextSlot = plugin.getChestGui().getInt("chest-change-icon.buttons.next-page.slot", 50);
        int defaultSlot = plugin.getChestGui().getInt("chest-change-icon.buttons.default.slot", 46);
        int backSlot = plugin.getChestGui().getInt("chest-change-icon.buttons.back.slot", 53);
        int searchSlot = plugin.getChestGui().getInt("chest-change-icon.buttons.search.slot", 45);

        if (slot == previousSlot) {
            if (holder.getPage() > 0) {
                plugin.getChestChangeIconGUI().open(player, home, holder.getPage() - 1, holder.getSearch());
            }
            return;
        }

        if (slot == nextSlot) {
            if (hasNextIconPage(home, holder.getPage(), holder.getSearch())) {
                plugin.getChestChangeIconGUI().open(player, home, holder.getPage() + 1, holder.getSearch());
            }
            return;
        }

        if (slot == searchSlot) {
            plugin.getChestChangeIconGUI().openSearch(player, home);
            return;
        }

        if (slot == defaultSlot) {
            // The default icon comes from the dialog GUI's home-menu setting, falling back to
            // WHITE_BED when blank or not a Material name. The check ignores case and turns
            // hyphens into underscores, so "red-bed" passes as RED_BED, but the stored value is
            // the setting as written.
            String defaultIcon = plugin.getDialogGui().getString("home-menu.default-icon", "WHITE_BED");
            if (defaultIcon == null || defaultIcon.isBlank()) {
                defaultIcon = "WHITE_BED";
            }
            try {
                Material.valueOf(defaultIcon.toUpperCase().replace("-", "_"));
            } catch (IllegalArgumentException e) {
                defaultIcon = "WHITE_BED";
            }

            plugin.getHomeManager().setHomeIcon(player.getUniqueId(), home.getName(), defaultIcon);
            Home updatedHome = plugin.getHomeManager().getHome(player.getUniqueId(), home.getName());
            if (updatedHome != null) {
                plugin.getChestManageGUI().open(player, updatedHome);
            } else {
                plugin.getChestHomesGUI().open(player);
            }
            return;
        }

        if (slot == backSlot) {
            plugin.getChestManageGUI().open(player, home);
            return;
        }

        // With no configured item slots, slots 0 to 44 are used, matching the 45 fallback in
        // hasNextIconPage.
        List<Integer> itemSlots = plugin.getChestGui().getIntegerList("chest-change-icon.items.slots");
        if (itemSlots.isEmpty()) {
            for (int i = 0; i < 45; i++) {
                itemSlots.add(i);
            }
        }

        int itemSlotIndex = itemSlots.indexOf(slot);
        if (itemSlotIndex < 0) {
            return;
        }

        int perPage = Math.min(itemSlots.size(), plugin.getChestGui().getInt("chest-change-icon.items.per-page", 45));
        if (perPage <= 0) {
            return;
        }

        // A slot's material index is the count of items on earlier pages plus the slot's position
        // in the slot list. On page 2 with 45 per page, the fourth listed slot (position 3) picks
        // material 93. Indexes past the end of the filtered list, as on a partly filled last page,
        // are ignored.
        int materialIndex = (holder.getPage() * perPage) + itemSlotIndex;
        // The list is rebuilt with the holder's search, so the index runs over the same filter the
        // menu was opened with.
        List<Material> materials = getChangeIconMaterials(holder.getSearch());
        if (materialIndex < 0 || materialIndex >= materials.size()) {
            return;
        }

        Material material = materials.get(materialIndex);
        // The icon is stored as the enum name. The home is then fetched again, so the manage menu
        // opens on the record read after the change.
        plugin.getHomeManager().setHomeIcon(player.getUniqueId(), home.getName(), material.name());
        Home updatedHome = plugin.getHomeManager().getHome(player.getUniqueId(), home.getName());
        if (updatedHome != null) {
            plugin.getChestManageGUI().open(player, updatedHome);
        } else {
            plugin.getChestHomesGUI().open(player);
        }
    }
}
