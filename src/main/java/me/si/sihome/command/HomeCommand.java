/*
 * Teleports a player to a named home, or opens the homes menu when no name is given. A request
 * passes HomeTarget, the lock check, the world and WorldGuard checks, the unsafe-location mode and
 * the cost check, in that order. Only then does TeleportManager run the teleport. The cost is
 * charged only when this call started a teleport or moved the player.
 */
package me.si.sihome.command;

import me.si.sihome.Sihome;
import me.si.sihome.manager.SafetyManager;
import me.si.sihome.manager.TeleportManager;
import me.si.sihome.model.Home;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * /home [name]: teleports to a home; without a name it opens the homes menu.
 */
public class HomeCommand extends PlayerCommand {

    public HomeCommand(Sihome plugin) {
        super(plugin);
    }

    @Override
    void execute(Player player, String[] args) {
        if (args.length == 0) {
            plugin.getMenuManager().openHomes(player);
            return;
        }

        HomeTarget target = HomeTarget.of(plugin, player, args[0], "home");
        if (target == null) return;

        Home home = plugin.getHomeManager().getHome(target.owner(), target.name());
        if (home == null) {
            plugin.getMessageManager().send(player, "home-not-found", "%home%", target.name());
            return;
        }

        if (!plugin.getHomeManager().canTeleportToHome(player, home)) {
            plugin.getMessageManager().send(player, "home-locked", "%home%", home.getName());
            return;
        }

        // The world is looked up by its stored name each time the player teleports.
        Location location = new Location(Bukkit.getWorld(home.getWorld()),
                home.getX(), home.getY(), home.getZ(), home.getYaw(), home.getPitch());
        if (!HomeTarget.allowedAt(plugin, player, location)) return;

        SafetyManager safety = plugin.getSafetyManager();
        if (safety.isUnsafe(location)) {
            switch (safety.getTeleportMode()) {
                case DENY -> {
                    plugin.getMessageManager().send(player, "unsafe-teleport-denied");
                    return;
                }
                case CONFIRM -> {
                    // The first attempt stores a confirmation and stops. Repeating the same
                    // argument finds it and goes on to the cost check.
                    if (!safety.isTeleportConfirmed(player.getUniqueId(), args[0])) {
                        safety.addTeleportConfirmation(player.getUniqueId(), args[0]);
                        plugin.getMessageManager().send(player, "unsafe-teleport-confirm", "%home%", home.getName());
                        return;
                    }
                }
                case ALLOW -> { }
            }
        }

        if (!plugin.getCommandCostManager().canAfford(player, "home")) {
            plugin.getMessageManager().send(player, "not-enough-money");
            return;
        }

        // The command cost is charged once the teleport has started or been made.
        TeleportManager teleportManager = plugin.getTeleportManager();
        // Read before teleporting, so a call made while another teleport is still pending is not
        // charged again.
        boolean pending = teleportManager.isTeleporting(player);
        Location before = player.getLocation();

        teleportManager.teleport(player, location, home.getName());
        // Cleared after the teleport call, so the next unsafe teleport must be confirmed again.
        safety.removeTeleportConfirmation(player.getUniqueId(), args[0]);

        // Charges when no teleport was pending before and now either one is pending (a countdown)
        // or the player's location changed (an instant teleport). A call that does neither costs
        // nothing.
        if (!pending && (teleportManager.isTeleporting(player) || !before.equals(player.getLocation()))) {
            plugin.getCommandCostManager().charge(player, "home");
        }
    }
}
