// Stand-in for Paper's ItemDialogBody.
package io.papermc.paper.registry.data.dialog.body;

import org.bukkit.inventory.ItemStack;

public record ItemDialogBody(ItemStack item, PlainMessageDialogBody description, boolean showDecorations,
                             boolean showTooltip) implements DialogBody {

    public static final class Builder {

        private final ItemStack item;
        private PlainMessageDialogBody description;
        private boolean showDecorations = true;
        private boolean showTooltip = true;

        Builder(ItemStack item) {
            this.item = item;
        }

        public Builder description(PlainMessageDialogBody description) { this.description = description; return this; }
        public Builder showDecorations(boolean show) { this.showDecorations = show; return this; }
        public Builder showTooltip(boolean show) { this.showTooltip = show; return this; }

        public ItemDialogBody build() {
            return new ItemDialogBody(item, description, showDecorations, showTooltip);
        }
    }
}
