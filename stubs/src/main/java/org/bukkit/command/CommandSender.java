// Stand-in for Bukkit's CommandSender: an Adventure Audience, as in Paper.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {

    String getName();

    boolean hasPermission(String permission);
}
