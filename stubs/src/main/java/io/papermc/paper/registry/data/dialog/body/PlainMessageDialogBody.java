// Stand-in for Paper's PlainMessageDialogBody.
package io.papermc.paper.registry.data.dialog.body;

import net.kyori.adventure.text.Component;

public record PlainMessageDialogBody(Component contents) implements DialogBody {
}
