/*
 * Shows a yes/no dialog for deleting one home, with a title naming the home and optional cancel
 * and confirm buttons. Each button carries only a namespaced key that encodes the choice and the
 * home's slot, so this class itself deletes nothing.
 */
package me.si.sihome.gui;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.ArrayList;
import java.util.List;

import me.si.sihome.Sihome;
import me.si.sihome.model.Home;

import net.kyori.adventure.key.Key;

import org.bukkit.entity.Player;

/**
 * GUI for deleting a home.
 */
public class DeleteHomeGUI {

    private final Sihome plugin;

    public DeleteHomeGUI(Sihome plugin) {
        this.plugin = plugin;
    }

    /**
     * Opens the delete home dialog for the selected home.
     *
     * @param player Player deleting the home.
     * @param home   Home selected for deletion.
     */
    public void open(Player player, Home home) {
        String displayName = me.si.sihome.util.HomeDisplay.formatHomeName(home.getName());
        // The placeholder is replaced with the formatted name before the whole title is parsed as
        // rich text.
        String title = plugin.getDialogGui().getString("delete-home.title", "Delete %sihome_home_name%?")
                .replace("%sihome_home_name%", displayName);

        List<ActionButton> buttons = new ArrayList<>();

        if (plugin.getDialogGui().getBoolean("delete-home.buttons.cancel.enabled", true)) {
            // Cancel is added before confirm. If both are disabled in config, the dialog has no
            // buttons and can only be closed with Escape.
            buttons.add(createButton("cancel", "CANCEL", home));
        }
        if (plugin.getDialogGui().getBoolean("delete-home.buttons.confirm.enabled", true)) {
            buttons.add(createButton("confirm", "CONFIRM_DELETE", home));
        }

        Dialog dialog = Dialog.create(builder -> builder.empty()
                .base(DialogBase.builder(plugin.getMessageManager().parseText(title))
                        .body(List.of())
                        .pause(false)
                        .afterAction(DialogBase.DialogAfterAction.NONE)
                        .canCloseWithEscape(true)
                        .build())
                .type(DialogType.multiAction(buttons)
                        .columns(getColumns())
                        .build()));

        player.showDialog(dialog);
    }

    private ActionButton createButton(String configName, String actionName, Home home) {
        String path = "delete-home.buttons." + configName;
        // If no label is configured, the raw config name is shown, such as "confirm".
        String label = plugin.getDialogGui().getString(path + ".label", configName);

        // Confirm on slot 0 yields "sihome:delete/confirm_delete/0". The action name is lowercased
        // because Adventure keys only accept lowercase values.
        String actionId = "sihome:delete/" + actionName.toLowerCase(java.util.Locale.ROOT) + "/" + home.getSlot();

        return ActionButton.create(
                plugin.getMessageManager().parseText(label),
                null,
                getButtonWidth(),
                DialogAction.customClick(Key.key(actionId), null));
    }

    private int getButtonWidth() {
        return plugin.getDialogGui().getInt("delete-home.layout.button-width", 150);
    }

    private int getColumns() {
        return plugin.getDialogGui().getInt("delete-home.layout.columns", 2);
    }
}
