// Stand-in for Paper's TextDialogInput.
package io.papermc.paper.registry.data.dialog.input;

import net.kyori.adventure.text.Component;

public record TextDialogInput(String key, int width, Component label, boolean labelVisible, String initial,
                              int maxLength, MultilineOptions multiline) implements DialogInput {

    public record MultilineOptions(Integer maxLines, Integer height) {
    }

    public static final class Builder {

        private final String key;
        private final Component label;
        private int width = 200;
        private boolean labelVisible = true;
        private String initial = "";
        private int maxLength = 32;

        Builder(String key, Component label) {
            this.key = key;
            this.label = label;
        }

        public Builder width(int width) { this.width = width; return this; }
        public Builder labelVisible(boolean visible) { this.labelVisible = visible; return this; }
        public Builder initial(String initial) { this.initial = initial; return this; }
        public Builder maxLength(int maxLength) { this.maxLength = maxLength; return this; }

        public TextDialogInput build() {
            return new TextDialogInput(key, width, label, labelVisible, initial, maxLength, null);
        }
    }
}
