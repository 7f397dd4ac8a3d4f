/*
 * Builds the main homes dialog: a grid of slot buttons whose size grows with a "show more" step.
 * open works out how many slots are visible from the default count plus the first step show-more
 * amounts, capped at max-visible. Each visible slot then becomes a locked, occupied or empty
 * button, depending on the player's home limit and stored homes. Slot buttons carry keys that
 * encode the slot and the current step, and the show-more key carries the next step, so reopening
 * with that number restores or expands the view.
 */
package me.si.sihome.gui;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.ArrayList;
import java.util.List;

import me.si.sihome.Sihome;
import me.si.sihome.model.Home;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.object.ObjectContents;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class HomesGUI {

    private final Sihome plugin;
    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    public HomesGUI(Sihome plugin) {
        this.plugin = plugin;
    }

    public void open(Player player) {
        // Step 0 shows only the default-visible slots.
        open(player, 0);
    }

    public void open(Player player, int step) {
        // At least one slot is always visible, and max-visible is raised to defaultVisible if
        // configured lower.
        int defaultVisible = Math.max(1, getInt("home-menu.layout.default-visible", 3));
        List<Integer> showMoreAmounts = getShowMoreAmounts();
        int maxVisible = Math.max(defaultVisible, getInt("home-menu.layout.max-visible", 96));

        step = Math.max(0, step);
        // step is reassigned above, so this effectively final copy is what the dialog lambda can
        // capture for the column count.
        final int currentStep = step;
        // With default 3, amounts [6, 18, 69] and step 2, this gives 3 + 6 + 18 = 27 slots, under
        // the cap of 96.
        int visibleSlots = calculateVisibleSlots(defaultVisible, showMoreAmounts, step, maxVisible);

        int homeLimit = plugin.getHomeManager().getHomeLimit(player);
        // An unlimited limit is treated as maxVisible. The result is then clamped to
        // 0..maxVisible, and slots at or beyond it are shown locked.
        if (homeLimit == Integer.MAX_VALUE) {
            homeLimit = maxVisible;
        }
        homeLimit = Math.max(0, Math.min(homeLimit, maxVisible));

        List<ActionButton> buttons = new ArrayList<>();
        for (int slot = 0; slot < visibleSlots; slot++) {
            buttons.add(createSlotButton(player, slot, step, homeLimit));
        }

        // Show-more appears only while unused amounts remain and the cap is not reached. With the
        // defaults, step 3 reaches 3 + 6 + 18 + 69 = 96, so no button is added.
        if (plugin.getDialogGui().getBoolean("home-menu.buttons.show-more.enabled", true)
                && step < showMoreAmounts.size()
                && visibleSlots < maxVisible) {
            buttons.add(createShowMoreButton(step + 1));
        }

        String title = plugin.getDialogGui().getString("home-menu.title", "Homes");
        String description = plugin.getDialogGui().getString("home-menu.body.description", "");

        Material bodyMaterial = getMaterial(plugin.getDialogGui().getString("home-menu.body.item", "WHITE_BED"));
        ItemStack bodyItem = new ItemStack(bodyMaterial);

        io.papermc.paper.registry.data.dialog.body.ItemDialogBody.Builder bodyBuilder = DialogBody
                .item(bodyItem)
                .showTooltip(false);

        // A blank description adds no text under the body item.
        if (!description.isBlank()) {
            bodyBuilder.description(DialogBody.plainMessage(plugin.getMessageManager().parseText(description)));
        }

        Dialog dialog = Dialog.create(builder -> builder.empty()
                .base(DialogBase.builder(plugin.getMessageManager().parseText(title))
                        .body(List.of(bodyBuilder.build()))
                        .pause(false)
                        .afterAction(DialogBase.DialogAfterAction.NONE)
                        .canCloseWithEscape(true)
                        .build())
                .type(DialogType.multiAction(buttons)
                        .columns(getColumns(currentStep))
                        .build()));

        player.showDialog(dialog);
    }

    private int calculateVisibleSlots(int defaultVisible, List<Integer> showMoreAmounts, int step, int maxVisible) {
        // A long accumulator keeps large configured amounts from overflowing before the result is
        // capped at maxVisible.
        long visible = defaultVisible;
        for (int i = 0; i < step && i < showMoreAmounts.size(); i++) {
            visible += showMoreAmounts.get(i);
        }
        return (int) Math.min(visible, maxVisible);
    }

    private List<Integer> getShowMoreAmounts() {
        List<String> values = plugin.getDialogGui().getStringList("home-menu.layout.show-more-amounts");
        List<Integer> amounts = new ArrayList<>();
        for (String value : values) {
            try {
                // Entries are parsed from strings. Zero or negative numbers are dropped silently,
                // while non-numeric ones log a warning.
                int amount = Integer.parseInt(value);
                if (amount > 0) {
                    amounts.add(amount);
                }
            } catch (NumberFormatException ignored) {
                plugin.getLogger().warning("Invalid show-more amount: " + value);
            }
        }

        // If no valid amount remains, the built-in steps 6, 18 and 69 are used.
        if (amounts.isEmpty()) {
            amounts.add(6);
            amounts.add(18);
            amounts.add(69);
        }

        return amounts;
    }

    private ActionButton createSlotButton(Player player, int slot, int step, int homeLimit) {
        // The limit check comes first, so a home stored in a slot beyond the current limit is
        // still shown as locked.
        if (slot >= homeLimit) {
            return createLockedButton(slot);
        }

        Home home = null;
        // This is a linear scan of the player's homes, and the first home whose slot matches is
        // used.
        for (Home h : plugin.getHomeManager().getHomes(player.getUniqueId())) {
            if (h.getSlot() == slot) {
                home = h;
                break;
            }
        }

        if (home != null) {
            return createOccupiedButton(home, slot, step);
        } else {
            return createEmptyButton(slot, step);
        }
    }

    private ActionButton createOccupiedButton(Home home, int slot, int step) {
        String displayName = me.si.sihome.util.HomeDisplay.formatHomeName(home.getName());
        // %home_number% is 1-based, so slot 0 displays as 1.
        String label = plugin.getDialogGui().getString("home-menu.buttons.home.occupied.label",
                "<white>%home%</white>")
                .replace("%home%", displayName)
                .replace("%home_number%", String.valueOf(slot + 1));

        String tooltipDescription = plugin.getDialogGui().getString("home-menu.buttons.home.occupied.tooltip",
                "Click to manage");
        Component tooltip = plugin.getMessageManager()
                .parseText("<white>" + displayName + "</white>\n"
                        + "<gray>" + tooltipDescription + "</gray>");

        Material material = getHomeIconMaterial(home);
        me.si.sihome.util.SpriteResolver.Sprite sprite = me.si.sihome.util.SpriteResolver.resolve(material);

        Component icon = Component.object(ObjectContents.sprite(sprite.atlas(), sprite.sprite()));

        boolean showIcon = plugin.getDialogGui().getBoolean("home-menu.buttons.home.occupied.icon.enabled", true);
        Component buttonLabel;

        if (showIcon) {
            buttonLabel = icon.append(Component.text(" "))
                    .append(plugin.getMessageManager().parseText(label));
        } else {
            buttonLabel = plugin.getMessageManager().parseText(label);
        }

        String action = plugin.getDialogGui().getString("home-menu.buttons.home.occupied.action", "manage");
        if (action == null || action.isBlank()) {
            action = "manage";
        }
        // The configured action is trimmed and lowercased. A null or blank value means "manage".
        action = action.trim().toLowerCase(java.util.Locale.ROOT);

        String actionId;
        switch (action) {
            case "teleport" -> {
                // Slot 4 at step 1 yields "sihome:home_teleport/4/1".
                actionId = "sihome:home_teleport/" + slot + "/" + step;
            }
            case "manage" -> {
                actionId = "sihome:home_manage/" + slot + "/" + step;
            }
            case "nothing" -> {
                // "nothing" produces a button with a null action, so clicking it does nothing
                // here.
                return ActionButton.create(buttonLabel, tooltip, getButtonWidth(), null);
            }
            default -> {
                plugin.getLogger()
                        .warning("Invalid occupied home action: " + action + " - Falling back to manage.");
                actionId = "sihome:home_manage/" + slot + "/" + step;
            }
        }

        return ActionButton.create(
                buttonLabel,
                tooltip,
                getButtonWidth(),
                DialogAction.customClick(
                        Key.key(actionId),
                        null));
    }

    private ActionButton createEmptyButton(int slot, int step) {
        String label = plugin.getDialogGui().getString("home-menu.buttons.home.empty.label", "<gray>New Home</gray>")
                .replace("%home_number%", String.valueOf(slot + 1));

        String tooltipDescription = plugin.getDialogGui().getString("home-menu.buttons.home.empty.tooltip",
                "Click to set new home");
        Component tooltip = plugin.getMessageManager()
                .parseText("<gray>" + tooltipDescription + "</gray>");

        // Carrying the step lets whatever handles this key reopen the menu at the same expansion.
        String actionId = "sihome:home_empty/" + slot + "/" + step;

        return ActionButton.create(
                plugin.getMessageManager().parseText(label),
                tooltip,
                getButtonWidth(),
                DialogAction.customClick(
                        Key.key(actionId),
                        null));
    }

    private ActionButton createLockedButton(int slot) {
        String label = plugin.getDialogGui().getString("home-menu.buttons.home.locked.label", "<red>Locked</red>")
                .replace("%home_number%", String.valueOf(slot + 1));

        String tooltipDescription = plugin.getDialogGui().getString("home-menu.buttons.home.locked.tooltip",
                "This home slot is locked.").replace("%home_number%", String.valueOf(slot + 1));
        Component tooltip = plugin.getMessageManager().parseText("<gray>" + tooltipDescription + "</gray>");

        // Locked slots get a null action and only show the label and tooltip.
        return ActionButton.create(
                plugin.getMessageManager().parseText(label),
                tooltip,
                getButtonWidth(),
                null);
    }

    private ActionButton createShowMoreButton(int nextStep) {
        String label = plugin.getDialogGui().getString("home-menu.buttons.show-more.label", "Show More");

        return ActionButton.create(
                plugin.getMessageManager().parseText(label),
                null,
                getButtonWidth(),
                DialogAction.customClick(
                        Key.key("sihome:home_page/" + nextStep),
                        null));
    }

    private Material getHomeIconMaterial(Home home) {
        String iconName = home.getIcon();
        // Unlike getMaterial, hyphens in the stored icon are not converted. A blank or unknown
        // icon uses the configured default.
        if (iconName != null && !iconName.isBlank()) {
            try {
                return Material.valueOf(iconName.toUpperCase(java.util.Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                return getDefaultHomeIcon();
            }
        }
        return getDefaultHomeIcon();
    }

    private int getButtonWidth() {
        return plugin.getDialogGui().getInt("home-menu.layout.button-width", 130);
    }

    private int getColumns(int step) {
        // Every expanded step shares the show-more column count, while step 0 uses the base
        // columns.
        if (step >= 1) {
            return plugin.getDialogGui().getInt("home-menu.layout.show-more-columns", 6);
        }
        return plugin.getDialogGui().getInt("home-menu.layout.columns", 4);
    }

    private int getInt(String path, int defaultValue) {
        return plugin.getDialogGui().getInt(path, defaultValue);
    }

    private Material getMaterial(String name) {
        // A null or blank name returns WHITE_BED without a warning. An unknown name logs a warning
        // first.
        if (name == null || name.isBlank()) {
            return Material.WHITE_BED;
        }

        try {
            return Material.valueOf(name.toUpperCase(java.util.Locale.ROOT).replace("-", "_"));
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid GUI item: " + name);
            return Material.WHITE_BED;
        }
    }

    private Material getDefaultHomeIcon() {
        String name = plugin.getDialogGui().getString("home-menu.default-icon", "WHITE_BED");
        // Goes through getMaterial, so a bad default-icon value also ends in WHITE_BED.
        return getMaterial(name);
    }
}
