// Stand-in for Paper's DialogAction: a custom click, sent as PlayerCustomClickEvent, or a callback.
package io.papermc.paper.registry.data.dialog.action;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.nbt.api.BinaryTagHolder;
import net.kyori.adventure.text.event.ClickCallback;

public interface DialogAction {

    record CustomClickAction(Key id, BinaryTagHolder additions) implements DialogAction {
    }

    record CallbackAction(DialogActionCallback callback, ClickCallback.Options options) implements DialogAction {
    }

    static DialogAction customClick(Key id, BinaryTagHolder additions) {
        return new CustomClickAction(id, additions);
    }

    static DialogAction customClick(DialogActionCallback callback, ClickCallback.Options options) {
        return new CallbackAction(callback, options);
    }
}
