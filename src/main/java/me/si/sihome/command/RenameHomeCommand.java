package me.si.sihome.command;

import me.si.sihome.Sihome;
import me.si.sihome.model.Home;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /renamehome &lt;old&gt; &lt;new&gt;: renames a home.
 */
public class RenameHomeCommand implements CommandExecutor {

    private final Sihome plugin;

    public RenameHomeCommand(Sihome plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessageManager().send(sender, "players-only");
            return true;
        }

        if (args.length != 2) {
            plugin.getMessageManager().send(player, "usage-renamehome");
            return true;
        }

        HomeTarget target = HomeTarget.of(plugin, player, args[0], "renamehome");
        if (target == null) return true;

        Home home = plugin.getHomeManager().getHome(target.owner(), target.name());
        if (home == null) {
            plugin.getMessageManager().send(player, "home-not-found", "%home%", target.name());
            return true;
        }

        String newName = args[1];
        if (!plugin.getHomeManager().isValidHomeName(newName)) {
            plugin.getMessageManager().send(player, "home-name-invalid", "%home%", newName);
            return true;
        }

        if (plugin.getHomeManager().hasHome(target.owner(), newName)) {
            plugin.getMessageManager().send(player, "home-exists", "%home%", newName);
            return true;
        }

        if (!plugin.getCommandCostManager().canAfford(player, "renamehome")) {
            plugin.getMessageManager().send(player, "not-enough-money");
            return true;
        }

        String oldName = home.getName();
        plugin.getHomeManager().renameHome(target.owner(), oldName, newName);
        plugin.getCommandCostManager().charge(player, "renamehome");
        plugin.getMessageManager().send(player, "home-renamed", "%old%", oldName, "%new%", newName);
        return true;
    }
}
