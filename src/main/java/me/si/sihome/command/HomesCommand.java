package me.si.sihome.command;

import me.si.sihome.Sihome;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /homes: opens the homes menu.
 */
public class HomesCommand implements CommandExecutor {

    private final Sihome plugin;

    public HomesCommand(Sihome plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessageManager().send(sender, "players-only");
            return true;
        }

        plugin.getMenuManager().openHomes(player);
        return true;
    }
}
