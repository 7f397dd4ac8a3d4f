/*
 * Builds and shows a Paper dialog for managing one home. The body is the home's icon item, and the
 * title and optional description come from the dialog GUI config. Below them sits a grid of
 * buttons, each of which only sends a custom click key naming the action and the home's slot.
 * Every label, width, column count and enabled flag is read from config on each open, so config
 * changes apply the next time the dialog opens.
 */
package me.si.sihome.gui;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.body.ItemDialogBody;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.si.sihome.Sihome;
import me.si.sihome.model.Home;
import me.si.sihome.util.HomeDisplay;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ManageHomeGUI {
    private final Sihome plugin;
    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    public ManageHomeGUI(Sihome plugin) {
        this.plugin = plugin;
    }

    public void open(Player player, Home home) {
        // The formatted name replaces %sihome_home_name% in both the title and the description.
        // With no title configured, the default is that placeholder alone, so the title is just
        // the home name.
        String displayName = HomeDisplay.formatHomeName(home.getName());
        String title = plugin.getDialogGui()
                .getString("manage-home.title", "%sihome_home_name%")
                .replace("%sihome_home_name%", displayName);
        String description = plugin.getDialogGui().getString("manage-home.body.description", "");

        Material iconMaterial = getHomeIconMaterial(home);
        ItemStack bodyItem = new ItemStack(iconMaterial);
        ItemDialogBody.Builder bodyBuilder = DialogBody.item(bodyItem)
                .showTooltip(false);
        // A blank or missing description adds no text under the item, leaving only the icon.
        if (!description.isBlank()) {
            bodyBuilder.description(DialogBody.plainMessage(
                    plugin.getMessageManager().parseText(description.replace("%sihome_home_name%", displayName))
            ));
        }

        // Buttons are added in a fixed order: teleport, change icon, rename, delete, back. A
        // disabled button is skipped, not left as an empty cell in the grid.
        List<ActionButton> buttons = new ArrayList<>();
        if (plugin.getDialogGui().getBoolean("manage-home.buttons.teleport.enabled", true)) {
            buttons.add(createButton("teleport", "TELEPORT", home, null));
        }
        if (plugin.getDialogGui().getBoolean("manage-home.buttons.change-icon.enabled", true)) {
            buttons.add(createButton("change-icon", "CHANGE_ICON", home, changeIconTooltip(iconMaterial)));
        }
        if (plugin.getDialogGui().getBoolean("manage-home.buttons.rename.enabled", true)) {
            buttons.add(createButton("rename", "RENAME", home, null));
        }
        if (plugin.getDialogGui().getBoolean("manage-home.buttons.delete.enabled", true)) {
            buttons.add(createButton("delete", "DELETE", home, null));
        }
        if (plugin.getDialogGui().getBoolean("manage-home.buttons.back.enabled", true)) {
            buttons.add(createBackButton(home));
        }

        // The dialog does not pause the game and can be closed with Escape. After-action NONE
        // tells the client to take no action of its own after a button click.
        Dialog dialog = Dialog.create(builder -> builder.empty()
                .base(DialogBase.builder(plugin.getMessageManager().parseText(title))
                        .body(List.of(bodyBuilder.build()))
                        .pause(false)
                        .afterAction(DialogBase.DialogAfterAction.NONE)
                        .canCloseWithEscape(true)
                        .build())
                .type(DialogType.multiAction(buttons)
                        .columns(getColumns())
                        .build())
        );

        player.showDialog(dialog);
    }

    /**
     * The label comes from manage-home.buttons.<configName>.label and falls back to the bare
     * config name. The action is lowercased with Locale.ROOT because Adventure keys reject
     * upper-case characters: CHANGE_ICON for slot 3 becomes sihome:manage/change_icon/3.
     */
    private ActionButton createButton(String configName, String actionName, Home home, Component tooltip) {
        String path = "manage-home.buttons." + configName;
        String label = plugin.getDialogGui().getString(path + ".label", configName);
        String actionId = "sihome:manage/" + actionName.toLowerCase(Locale.ROOT) + "/" + home.getSlot();

        return ActionButton.create(
                plugin.getMessageManager().parseText(label),
                tooltip,
                getButtonWidth(),
                DialogAction.customClick(Key.key(actionId), null)
        );
    }

    /**
     * Back sends sihome:manage/back/<slot> and has no tooltip. Its enabled flag is checked in
     * open, not here.
     */
    private ActionButton createBackButton(Home home) {
        String label = plugin.getDialogGui().getString("manage-home.buttons.back.label", "Back");
        return ActionButton.create(
                plugin.getMessageManager().parseText(label),
                null,
                getButtonWidth(),
                DialogAction.customClick(Key.key("sihome:manage/back/" + home.getSlot()), null)
        );
    }

    /**
     * The configured label is placed inside MiniMessage tags, so it may carry tags of its own. The
     * newline puts the current icon's formatted material name on a second, gray line.
     */
    private Component changeIconTooltip(Material current) {
        String label = plugin.getDialogGui().getString(
                "manage-home.buttons.change-icon.tooltip", "Change icon");
        return plugin.getMessageManager().parseText(
                "<white>" + label + "</white>\n<gray>Current: " + HomeDisplay.formatMaterialName(current) + "</gray>"
        );
    }

    /**
     * The fallback is resolved first on every call, so an invalid configured body item logs its
     * warning even when the home has a valid icon. The stored icon is only upper-cased:
     * diamond_block resolves to DIAMOND_BLOCK, and an unknown name falls back without a warning.
     */
    private Material getHomeIconMaterial(Home home) {
        String iconName = home.getIcon();
        Material fallback = getMaterial(plugin.getDialogGui().getString("manage-home.body.item", "WHITE_BED"));
        if (iconName == null || iconName.isBlank()) {
            return fallback;
        }
        try {
            return Material.valueOf(iconName.toUpperCase());
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }

    private int getButtonWidth() {
        return plugin.getDialogGui().getInt("manage-home.layout.button-width", 277);
    }

    private int getColumns() {
        return plugin.getDialogGui().getInt("manage-home.layout.columns", 2);
    }

    /**
     * Config names may use dashes, so red-bed becomes RED_BED. A blank name yields WHITE_BED, and
     * so does an unknown name, which also logs a warning.
     */
    private Material getMaterial(String name) {
        if (name == null || name.isBlank()) return Material.WHITE_BED;
        try {
            return Material.valueOf(name.toUpperCase().replace("-", "_"));
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid GUI item: " + name);
            return Material.WHITE_BED;
        }
    }
}
