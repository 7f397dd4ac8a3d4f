/*
 * Builds and shows a Paper dialog where a player picks an item material as the icon for one home.
 * open collects the matching materials first. It then adds the optional search, default and back
 * buttons, followed by one button per material, shows the current icon as the body, and adds a
 * text input named "search". The search button's callback reads that input and calls open again,
 * so each search rebuilds the whole dialog. Every other button carries no callback, only a
 * namespaced key that encodes the choice and the home's slot. Labels, widths, toggles and layout
 * come from the dialog config, each with an inline default.
 */
package me.si.sihome.gui;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.ArrayList;
import java.util.List;

import me.si.sihome.Sihome;
import me.si.sihome.model.Home;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.object.ObjectContents;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ChangeIconGUI {

    private final Sihome plugin;
    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    public ChangeIconGUI(Sihome plugin) {
        this.plugin = plugin;
    }

    public void open(Player player, Home home) {
        // An empty search keeps every eligible material, so the first view lists all of them.
        open(player, home, "");
    }

    public void open(Player player, Home home, String search) {
        String title = plugin.getDialogGui().getString("change-icon.title", "Choose Icon");
        List<Material> materials = getMaterials(search);

        // The control buttons are added before the material buttons, so they always fill the first
        // cells of the grid.
        List<ActionButton> buttons = new ArrayList<>();

        // Add Search button if enabled
        if (plugin.getDialogGui().getBoolean("change-icon.buttons.search.enabled", true)) {
            buttons.add(createSearchButton(home));
        }

        // Add Default button if enabled
        if (plugin.getDialogGui().getBoolean("change-icon.buttons.default.enabled", true)) {
            buttons.add(createDefaultButton(home));
        }

        // Add Cancel button if enabled
        if (plugin.getDialogGui().getBoolean("change-icon.buttons.cancel.enabled", true)) {
            buttons.add(createCancelButton(home));
        }

        // Add Item buttons (Materials)
        for (Material material : materials) {
            buttons.add(createItemButton(material, home));
        }

        DialogBody currentIconBody = createCurrentIconBody(home);

        // The input key "search" must match the getText("search") call in createSearchButton.
        // Because initial is "", the field is blank again on every reopen, even after a search.
        Dialog dialog = Dialog.create(builder -> builder.empty()
                .base(DialogBase.builder(plugin.getMessageManager().parseText(title))
                        .inputs(List.of(DialogInput.text("search",
                                        plugin.getMessageManager().parseText(
                                                plugin.getDialogGui().getString("change-icon.search.label", "Search")))
                                .width(plugin.getDialogGui().getInt("change-icon.search.width", 300))
                                .initial("")
                                .labelVisible(true)
                                .maxLength(64)
                                .build()))
                        .body(List.of(currentIconBody))
                        .pause(false)
                        .afterAction(DialogBase.DialogAfterAction.NONE)
                        .canCloseWithEscape(true)
                        .build())
                .type(DialogType.multiAction(buttons)
                        .columns(getColumns())
                        .build()));

        player.showDialog(dialog);
    }

    private DialogBody createCurrentIconBody(Home home) {
        Material material;
        try {
            // The stored icon is uppercased to match an enum constant; for example "diamond"
            // becomes DIAMOND. A null icon (NullPointerException) or an unknown name
            // (IllegalArgumentException) falls back to the configured default icon.
            material = Material.valueOf(home.getIcon().toUpperCase(java.util.Locale.ROOT));
        } catch (IllegalArgumentException | NullPointerException ignored) {
            material = getDefaultHomeIcon();
        }

        return DialogBody.item(new ItemStack(material))
                .showDecorations(false)
                .showTooltip(false)
                .build();
    }

    private ActionButton createItemButton(Material material, Home home) {
        String displayName = me.si.sihome.util.HomeDisplay.formatMaterialName(material);

        // The comparison ignores case, so a stored "oak_log" marks OAK_LOG as selected and wraps
        // its label in green.
        boolean isSelected = home.getIcon() != null && home.getIcon().equalsIgnoreCase(material.name());
        if (isSelected) {
            displayName = "<green>" + displayName + "</green>";
        }
        
        String tooltipDescription = plugin.getDialogGui().getString("change-icon.tooltip", "Click to use this icon");
        Component tooltip = plugin.getMessageManager()
                .parseText("<white>" + displayName + "</white>\n"
                        + "<gray>" + tooltipDescription + "</gray>");

        // The material's sprite is placed in front of the formatted name, separated by a space.
        me.si.sihome.util.SpriteResolver.Sprite sprite = me.si.sihome.util.SpriteResolver.resolve(material);
        Component icon = Component.object(ObjectContents.sprite(sprite.atlas(), sprite.sprite()));
        Component label = icon.append(Component.text(" "))
                .append(plugin.getMessageManager().parseText(displayName));
        
        // For DIAMOND on slot 2 this gives "sihome:icon/diamond/2". The material name is
        // lowercased because Adventure keys only accept lowercase values.
        String actionId = "sihome:icon/" + material.name().toLowerCase(java.util.Locale.ROOT) + "/" + home.getSlot();

        return ActionButton.create(label, tooltip, getButtonWidth(),
                DialogAction.customClick(
                        Key.key(actionId),
                        null));
    }

    private ActionButton createSearchButton(Home home) {
        String label = plugin.getDialogGui().getString("change-icon.buttons.search.label", "Search");
        int width = plugin.getDialogGui().getInt("change-icon.buttons.search.width", 130);
        return ActionButton.create(
                plugin.getMessageManager().parseText(label),
                null,
                width,
                DialogAction.customClick(
                        (response, audience) -> {
                            // The callback runs only when the clicker is a Player, and uses(-1)
                            // lets it fire any number of times. A missing input value is treated
                            // as an empty search.
                            if (audience instanceof Player player) {
                                String search = response.getText("search");
                                if (search == null) {
                                    search = "";
                                }
                                // Reopening rebuilds the dialog with the filtered list in place of
                                // the current one.
                                open(player, home, search);
                            }
                        },

                        ClickCallback.Options.builder().uses(-1).build()));
    }

    private ActionButton createDefaultButton(Home home) {
        String label = plugin.getDialogGui().getString("change-icon.buttons.default.label", "Default");
        int width = plugin.getDialogGui().getInt("change-icon.buttons.default.width", 130);
        return ActionButton.create(
                plugin.getMessageManager().parseText(label),
                null,
                width,
                DialogAction.customClick(
                        Key.key("sihome:icon_default/" + home.getSlot()),
                        null));
    }

    private ActionButton createCancelButton(Home home) {
        String label = plugin.getDialogGui().getString("change-icon.buttons.cancel.label", "Back");
        int width = plugin.getDialogGui().getInt("change-icon.buttons.cancel.width", 130);

        return ActionButton.create(
                plugin.getMessageManager().parseText(label),
                null,
                width,
                DialogAction.customClick(
                        Key.key("sihome:icon_back/" + home.getSlot()),
                        null));
    }

    private List<Material> getMaterials(String search) {
        List<Material> materials = new ArrayList<>();

        // A null search behaves like an empty one. Surrounding spaces and case are ignored, so "
        // OAK " becomes "oak".
        String query = search == null ? "" : search.trim().toLowerCase(java.util.Locale.ROOT);

        for (Material material : Material.values()) {
            // Non-items, legacy constants and air are skipped even when they match the query.
            if (!material.isItem() || material.isLegacy() || material.isAir()) {
                continue;
            }

            if (!query.isBlank()) {
                String materialName = material.name().toLowerCase(java.util.Locale.ROOT);
                String displayName = me.si.sihome.util.HomeDisplay.formatMaterialName(material)
                        .toLowerCase(java.util.Locale.ROOT);

                // A material is kept if either its constant name or its formatted display name
                // contains the query; for example "oak" keeps OAK_LOG through the constant name.
                if (!materialName.contains(query) && !displayName.contains(query)) {
                    continue;
                }
            }

            materials.add(material);
        }

        // Results are ordered alphabetically by constant name, not by display name or enum order.
        materials.sort(java.util.Comparator.comparing(Material::name));
        return materials;
    }

    private int getButtonWidth() {
        return plugin.getDialogGui().getInt("change-icon.layout.button-width", 180);
    }

    private int getColumns() {
        return plugin.getDialogGui().getInt("change-icon.layout.columns", 4);
    }

    private Material getDefaultHomeIcon() {
        String name = plugin.getDialogGui().getString("home-menu.default-icon", "WHITE_BED");
        try {
            // Config values may use hyphens, so "white-bed" resolves to WHITE_BED. An unknown name
            // falls back to WHITE_BED.
            return Material.valueOf(name.toUpperCase(java.util.Locale.ROOT).replace("-", "_"));
        } catch (IllegalArgumentException ignored) {
            return Material.WHITE_BED;
        }
    }
}
