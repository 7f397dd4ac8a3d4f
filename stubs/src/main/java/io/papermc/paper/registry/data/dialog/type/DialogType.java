// Stand-in for Paper's DialogType: the multi-action type SiHome uses.
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.registry.data.dialog.ActionButton;

import java.util.List;

public interface DialogType {

    record MultiAction(List<ActionButton> actions, int columns) implements DialogType {
    }

    static MultiActionBuilder multiAction(List<ActionButton> actions) {
        return new MultiActionBuilder(actions);
    }

    final class MultiActionBuilder {

        private final List<ActionButton> actions;
        private int columns = 2;

        private MultiActionBuilder(List<ActionButton> actions) {
            this.actions = actions;
        }

        public MultiActionBuilder columns(int columns) {
            this.columns = columns;
            return this;
        }

        public MultiAction build() {
            return new MultiAction(List.copyOf(actions), columns);
        }
    }
}
