// Stand-in for Bukkit's ConsoleCommandSender: prints what it is sent.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;

public class ConsoleCommandSender implements CommandSender {

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public void sendMessage(Component message) {
        // Plain text only, so colours and styling are dropped.
        Bukkit.getServer().print("[CONSOLE] " + PlainTextComponentSerializer.plainText().serialize(message));
    }
}
