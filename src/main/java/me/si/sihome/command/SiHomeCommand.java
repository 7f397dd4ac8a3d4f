/*
 * Accepts only "/sihome reload", in any case; other argument lists get the usage message. The
 * admin permission is checked after the usage, then the plugin reloads and success is reported.
 */
package me.si.sihome.command;

import me.si.sihome.Sihome;

import org.bukkit.entity.Player;

/**
 * /sihome reload: reloads the configuration, messages and menus.
 */
public class SiHomeCommand extends PlayerCommand {

    public SiHomeCommand(Sihome plugin) {
        super(plugin);
    }

    @Override
    void execute(Player player, String[] args) {
        if (args.length != 1 || !args[0].equalsIgnoreCase("reload")) {
            plugin.getMessageManager().send(player, "usage-sihome");
            return;
        }

        if (!player.hasPermission("sihome.admin")) {
            plugin.getMessageManager().send(player, "no-permission");
            return;
        }

        plugin.reloadPlugin();
        plugin.getMessageManager().send(player, "reload-success");
    }
}
