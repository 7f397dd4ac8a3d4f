// Stand-in for Paper's DialogInput.
package io.papermc.paper.registry.data.dialog.input;

import net.kyori.adventure.text.Component;

public interface DialogInput {

    String key();

    static TextDialogInput.Builder text(String key, Component label) {
        return new TextDialogInput.Builder(key, label);
    }

    static TextDialogInput text(String key, int width, Component label, boolean labelVisible, String initial,
                                int maxLength, TextDialogInput.MultilineOptions multiline) {
        return new TextDialogInput(key, width, label, labelVisible, initial, maxLength, multiline);
    }
}
