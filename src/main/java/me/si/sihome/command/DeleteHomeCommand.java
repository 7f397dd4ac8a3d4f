/*
 * Deletes a player's home, or another player's through the "player:name" form. The name is
 * resolved through HomeTarget, then the home must exist and the cost must be affordable. Each
 * failed check sends its message and stops before anything changes.
 */
package me.si.sihome.command;

import me.si.sihome.Sihome;
import me.si.sihome.model.Home;

import org.bukkit.entity.Player;

/**
 * /delhome &lt;name&gt;: deletes a home.
 */
public class DeleteHomeCommand extends PlayerCommand {

    public DeleteHomeCommand(Sihome plugin) {
        super(plugin);
    }

    @Override
    void execute(Player player, String[] args) {
        if (args.length == 0) {
            plugin.getMessageManager().send(player, "usage-delhome");
            return;
        }

        // A null here means HomeTarget.of has already told the player that the owner was not
        // found.
        HomeTarget target = HomeTarget.of(plugin, player, args[0], "delhome");
        if (target == null) return;

        Home home = plugin.getHomeManager().getHome(target.owner(), target.name());
        if (home == null) {
            plugin.getMessageManager().send(player, "home-not-found", "%home%", target.name());
            return;
        }

        if (!plugin.getCommandCostManager().canAfford(player, "delhome")) {
            plugin.getMessageManager().send(player, "not-enough-money");
            return;
        }

        // Uses home.getName(), the stored name, rather than the typed target.name().
        plugin.getHomeManager().deleteHome(target.owner(), home.getName());
        // Charged only after the delete, so a failed check costs nothing.
        plugin.getCommandCostManager().charge(player, "delhome");
        plugin.getMessageManager().send(player, "home-delete", "%home%", home.getName());
    }
}
