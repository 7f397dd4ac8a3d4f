/*
 * Renames one of a player's homes, or another player's through the owner:name form. The old home
 * must exist, and the new name must be valid and not already used by the same owner. The cost must
 * be affordable before the rename, the charge and the message run, in that order.
 */
package me.si.sihome.command;

import me.si.sihome.Sihome;
import me.si.sihome.model.Home;

import org.bukkit.entity.Player;

/**
 * /renamehome &lt;old&gt; &lt;new&gt;: renames a home.
 */
public class RenameHomeCommand extends PlayerCommand {

    public RenameHomeCommand(Sihome plugin) {
        super(plugin);
    }

    @Override
    void execute(Player player, String[] args) {
        // Exactly two arguments are needed; a third word is rejected instead of being joined into
        // the name.
        if (args.length != 2) {
            plugin.getMessageManager().send(player, "usage-renamehome");
            return;
        }

        HomeTarget target = HomeTarget.of(plugin, player, args[0], "renamehome");
        if (target == null) return;

        Home home = plugin.getHomeManager().getHome(target.owner(), target.name());
        if (home == null) {
            plugin.getMessageManager().send(player, "home-not-found", "%home%", target.name());
            return;
        }

        String newName = args[1];
        if (!plugin.getHomeManager().isValidHomeName(newName)) {
            plugin.getMessageManager().send(player, "home-name-invalid", "%home%", newName);
            return;
        }

        // Checked against the target owner's homes, not the sender's.
        if (plugin.getHomeManager().hasHome(target.owner(), newName)) {
            plugin.getMessageManager().send(player, "home-exists", "%home%", newName);
            return;
        }

        if (!plugin.getCommandCostManager().canAfford(player, "renamehome")) {
            plugin.getMessageManager().send(player, "not-enough-money");
            return;
        }

        // Read before renameHome so the message can show the old name.
        String oldName = home.getName();
        plugin.getHomeManager().renameHome(target.owner(), oldName, newName);
        plugin.getCommandCostManager().charge(player, "renamehome");
        plugin.getMessageManager().send(player, "home-renamed", "%old%", oldName, "%new%", newName);
    }
}
