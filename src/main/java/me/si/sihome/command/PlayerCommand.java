/*
 * Base for the plugin's commands. Senders that are not players get the players-only message; a
 * player is passed on, with the raw arguments, to the subclass's execute.
 */
package me.si.sihome.command;

import me.si.sihome.Sihome;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * A SiHome command, which only players may use.
 */
abstract class PlayerCommand implements CommandExecutor {

    protected final Sihome plugin;

    PlayerCommand(Sihome plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessageManager().send(sender, "players-only");
            return true;
        }

        execute(player, args);
        // Returning true in every case keeps Bukkit from printing the command's usage text.
        return true;
    }

    abstract void execute(Player player, String[] args);
}
