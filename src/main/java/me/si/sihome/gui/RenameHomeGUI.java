/*
 * Shows a Paper dialog with one text field for renaming a home, prefilled with the home's display
 * name. Optional save and cancel buttons sit below it, one per row. The buttons send custom click
 * keys carrying the home's slot, and the typed text travels with the click under the input key
 * home_name.
 */
package me.si.sihome.gui;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.input.TextDialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.ArrayList;
import java.util.List;

import me.si.sihome.Sihome;
import me.si.sihome.model.Home;
import me.si.sihome.util.HomeDisplay;

import net.kyori.adventure.key.Key;

import org.bukkit.entity.Player;

public class RenameHomeGUI {
    private final Sihome plugin;

    public RenameHomeGUI(Sihome plugin) {
        this.plugin = plugin;
    }

    public void open(Player player, Home home) {
        String title = plugin.getDialogGui().getString("rename-home.title", "Rename");

        int inputWidth = getInputWidth();

        // The arguments in order are the input key, width, label, whether the label is shown,
        // initial value, a 32-character limit and no multiline options. The initial value is the
        // formatted display name, not the raw stored name.
        TextDialogInput input = DialogInput.text(
                "home_name",
                inputWidth,
                plugin.getMessageManager().parseText(plugin.getDialogGui().getString("rename-home.input.label", "New Name")),
                true,
                HomeDisplay.formatHomeName(home.getName()),
                32,
                null
        );

        // Either button can be disabled in config; if both are, the dialog gets an empty button
        // list.
        ActionButton confirm = null;
        ActionButton cancel = null;

        if (plugin.getDialogGui().getBoolean("rename-home.buttons.confirm.enabled", true)) {
            confirm = createButton("confirm", "confirm", home, getButtonWidth());
        }

        if (plugin.getDialogGui().getBoolean("rename-home.buttons.cancel.enabled", true)) {
            cancel = createButton("cancel", "cancel", home, getButtonWidth());
        }

        List<ActionButton> buttons = new ArrayList<>();
        if (confirm != null) buttons.add(confirm);
        if (cancel != null) buttons.add(cancel);

        // columns(1) puts each button on its own row. The body is empty because the text input
        // holds all the content.
        Dialog dialog = Dialog.create(builder -> builder.empty()
                .base(DialogBase.builder(plugin.getMessageManager().parseText(title))
                        .body(List.of())
                        .inputs(List.of(input))
                        .pause(false)
                        .afterAction(DialogBase.DialogAfterAction.NONE)
                        .canCloseWithEscape(true)
                        .build())
                .type(DialogType.multiAction(buttons).columns(1).build())
        );

        player.showDialog(dialog);
    }

    /**
     * Only confirm gets the default label Save; any other config name defaults to Cancel. For slot
     * 2, the confirm button sends sihome:rename/confirm/2.
     */
    private ActionButton createButton(String configName, String action, Home home, int width) {
        String defaultLabel = configName.equals("confirm") ? "Save" : "Cancel";
        String label = plugin.getDialogGui().getString("rename-home.buttons." + configName + ".label", defaultLabel);

        return ActionButton.create(
                plugin.getMessageManager().parseText(label),
                null,
                width,
                DialogAction.customClick(Key.key("sihome:rename/" + action + "/" + home.getSlot()), null)
        );
    }

    private int getInputWidth() {
        return plugin.getDialogGui().getInt("rename-home.layout.input-width", 300);
    }

    private int getButtonWidth() {
        return plugin.getDialogGui().getInt("rename-home.layout.button-width", 150);
    }
}
