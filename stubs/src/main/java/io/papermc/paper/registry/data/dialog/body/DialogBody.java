// Stand-in for Paper's DialogBody.
package io.papermc.paper.registry.data.dialog.body;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.ItemStack;

public interface DialogBody {

    static ItemDialogBody.Builder item(ItemStack item) {
        return new ItemDialogBody.Builder(item);
    }

    static PlainMessageDialogBody plainMessage(Component contents) {
        return new PlainMessageDialogBody(contents);
    }
}
