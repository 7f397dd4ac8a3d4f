package me.si.sihome.command;

import me.si.sihome.Sihome;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /sihome reload: reloads the configuration, messages and menus.
 */
public class SiHomeCommand implements CommandExecutor {

    private final Sihome plugin;

    public SiHomeCommand(Sihome plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessageManager().send(sender, "players-only");
            return true;
        }

        if (args.length != 1 || !args[0].equalsIgnoreCase("reload")) {
            plugin.getMessageManager().send(player, "usage-sihome");
            return true;
        }

        if (!player.hasPermission("sihome.admin")) {
            plugin.getMessageManager().send(player, "no-permission");
            return true;
        }

        plugin.reloadPlugin();
        plugin.getMessageManager().send(player, "reload-success");
        return true;
    }
}
