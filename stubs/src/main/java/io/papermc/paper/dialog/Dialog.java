// Stand-in for Paper's Dialog: built as Paper builds it, and described line by line when a player is shown it.
package io.papermc.paper.dialog;

import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.body.ItemDialogBody;
import io.papermc.paper.registry.data.dialog.body.PlainMessageDialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.input.TextDialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public final class Dialog implements DialogLike {

    public interface Factory {
        Builder empty();
    }

    public final class Builder {

        public Builder base(DialogBase base) {
            Dialog.this.base = base;
            return this;
        }

        public Builder type(DialogType type) {
            Dialog.this.type = type;
            return this;
        }
    }

    private DialogBase base;
    private DialogType type;

    /**
     * Each empty() call gives a builder writing straight into this one dialog; no registry entry
     * is made.
     */
    public static Dialog create(Consumer<Factory> value) {
        Dialog dialog = new Dialog();
        value.accept(() -> dialog.new Builder());
        return dialog;
    }

    /**
     * Not part of Paper's Dialog. It works only for a multi-action type; any other type throws
     * ClassCastException.
     */
    public List<ActionButton> buttons() {
        return ((DialogType.MultiAction) type).actions();
    }

    /** The text inputs' keys with their initial texts. */
    public Map<String, String> initialInputs() {
        Map<String, String> inputs = new LinkedHashMap<>();
        for (DialogInput input : base.inputs()) {
            if (input instanceof TextDialogInput text) inputs.put(text.key(), text.initial());
        }
        return inputs;
    }

    /**
     * Has no counterpart in Paper. It lists the title, item and message bodies, text inputs and
     * buttons, one per line.
     */
    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        lines.add("dialog: " + plain(base.title()));
        for (DialogBody body : base.body()) {
            if (body instanceof ItemDialogBody item) {
                lines.add("  item " + item.item().getType()
                        + (item.description() == null ? "" : ": " + plain(item.description().contents())));
            } else if (body instanceof PlainMessageDialogBody message) {
                lines.add("  " + plain(message.contents()));
            }
        }
        for (DialogInput input : base.inputs()) {
            if (input instanceof TextDialogInput text) {
                lines.add("  input " + text.key() + " (" + plain(text.label()) + "): " + text.initial());
            }
        }
        List<ActionButton> buttons = buttons();
        for (int i = 0; i < buttons.size(); i++) {
            DialogAction action = buttons.get(i).action();
            String target = action instanceof DialogAction.CustomClickAction click ? click.id().asString()
                    : action == null ? "no action" : "callback";
            lines.add("  button " + (i + 1) + ": " + plain(buttons.get(i).label()).trim() + " -> " + target);
        }
        return lines;
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component).replace('\n', ' ');
    }
}
