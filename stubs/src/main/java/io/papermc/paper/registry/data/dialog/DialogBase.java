// Stand-in for Paper's DialogBase: a dialog's title, body and inputs.
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;

import java.util.List;

import net.kyori.adventure.text.Component;

public record DialogBase(Component title, List<? extends DialogBody> body, List<? extends DialogInput> inputs,
                         boolean pause, DialogAfterAction afterAction, boolean canCloseWithEscape) {

    public enum DialogAfterAction {
        CLOSE, NONE, WAIT_FOR_RESPONSE
    }

    public static Builder builder(Component title) {
        return new Builder(title);
    }

    public static final class Builder {

        private final Component title;
        private List<? extends DialogBody> body = List.of();
        private List<? extends DialogInput> inputs = List.of();
        private boolean pause = true;
        private DialogAfterAction afterAction = DialogAfterAction.CLOSE;
        private boolean canCloseWithEscape = true;

        private Builder(Component title) {
            this.title = title;
        }

        public Builder body(List<? extends DialogBody> body) { this.body = body; return this; }
        public Builder inputs(List<? extends DialogInput> inputs) { this.inputs = inputs; return this; }
        public Builder pause(boolean pause) { this.pause = pause; return this; }
        public Builder afterAction(DialogAfterAction afterAction) { this.afterAction = afterAction; return this; }
        public Builder canCloseWithEscape(boolean canClose) { this.canCloseWithEscape = canClose; return this; }

        public DialogBase build() {
            return new DialogBase(title, body, inputs, pause, afterAction, canCloseWithEscape);
        }
    }
}
