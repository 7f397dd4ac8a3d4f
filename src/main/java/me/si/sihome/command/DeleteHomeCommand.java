package me.si.sihome.command;

import me.si.sihome.Sihome;
import me.si.sihome.model.Home;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /delhome &lt;name&gt;: deletes a home.
 */
public class DeleteHomeCommand implements CommandExecutor {

    private final Sihome plugin;

    public DeleteHomeCommand(Sihome plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessageManager().send(sender, "players-only");
            return true;
        }

        if (args.length == 0) {
            plugin.getMessageManager().send(player, "usage-delhome");
            return true;
        }

        HomeTarget target = HomeTarget.of(plugin, player, args[0], "delhome");
        if (target == null) return true;

        Home home = plugin.getHomeManager().getHome(target.owner(), target.name());
        if (home == null) {
            plugin.getMessageManager().send(player, "home-not-found", "%home%", target.name());
            return true;
        }

        if (!plugin.getCommandCostManager().canAfford(player, "delhome")) {
            plugin.getMessageManager().send(player, "not-enough-money");
            return true;
        }

        plugin.getHomeManager().deleteHome(target.owner(), home.getName());
        plugin.getCommandCostManager().charge(player, "delhome");
        plugin.getMessageManager().send(player, "home-delete", "%home%", home.getName());
        return true;
    }
}
