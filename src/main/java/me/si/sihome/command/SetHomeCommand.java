/*
 * Saves the player's current location as a home, or moves an existing home of the same name. The
 * name is resolved through HomeTarget and validated, then come the world checks, the home limit,
 * the unsafe-location mode, an overwrite confirmation and the cost. Only after all of these is the
 * Home built, stored and charged for. Both confirmations are keyed by the raw argument.
 */
package me.si.sihome.command;

import me.si.sihome.Sihome;
import me.si.sihome.manager.HomeManager;
import me.si.sihome.manager.SafetyManager;
import me.si.sihome.model.Home;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * /sethome [name]: sets a home where the player stands ("home" when no name is given).
 */
public class SetHomeCommand extends PlayerCommand {

    public SetHomeCommand(Sihome plugin) {
        super(plugin);
    }

    @Override
    void execute(Player player, String[] args) {
        // With no argument the home is named "home", and this same string keys both confirmations.
        String argument = args.length > 0 ? args[0] : "home";
        HomeTarget target = HomeTarget.of(plugin, player, argument, "sethome");
        if (target == null) return;

        HomeManager homeManager = plugin.getHomeManager();
        if (!homeManager.isValidHomeName(target.name())) {
            plugin.getMessageManager().send(player, "home-name-invalid", "%home%", target.name());
            return;
        }

        Location location = player.getLocation();
        if (!HomeTarget.allowedAt(plugin, player, location)) return;

        Home existing = homeManager.getHome(target.owner(), target.name());
        // The limit applies only to a new home of the sender's own. Moving an existing home, or
        // setting another player's home, skips it. For example, with a limit of 3 and 3 homes, a
        // fourth name is refused, but an existing name still passes.
        if (existing == null && target.own()) {
            int limit = homeManager.getHomeLimit(player);
            if (homeManager.getHomes(target.owner()).size() >= limit) {
                plugin.getMessageManager().send(player, "home-limit-reached", "%limit%", String.valueOf(limit));
                return;
            }
        }

        // Up to three commands may be needed. Take an existing home, an unsafe spot and CONFIRM
        // mode: the first call stores the unsafe confirmation, the second stores the overwrite
        // confirmation, and the third saves the home.
        SafetyManager safety = plugin.getSafetyManager();
        if (safety.isUnsafe(location)) {
            switch (safety.getSetHomeMode()) {
                case DENY -> {
                    plugin.getMessageManager().send(player, "unsafe-sethome-denied");
                    return;
                }
                case CONFIRM -> {
                    if (!safety.isSetHomeConfirmed(player.getUniqueId(), argument)) {
                        safety.addSetHomeConfirmation(player.getUniqueId(), argument);
                        plugin.getMessageManager().send(player, "unsafe-sethome-confirm", "%home%", target.name());
                        return;
                    }
                }
                case ALLOW -> { }
            }
        }

        // Setting an existing home again moves it, once the player has repeated the command.
        if (existing != null && !plugin.getConfirmManager().isConfirmed(player.getUniqueId(), argument)) {
            plugin.getConfirmManager().add(player.getUniqueId(), argument);
            plugin.getMessageManager().send(player, "home-overwrite-confirm", "%home%", existing.getName());
            return;
        }

        if (!plugin.getCommandCostManager().canAfford(player, "sethome")) {
            plugin.getMessageManager().send(player, "not-enough-money");
            return;
        }

        // A moved home keeps its name, slot and icon. A new home gets the next free slot and the
        // icon from "home-menu.default-icon", or WHITE_BED when that key is unset.
        Home home = new Home(
                target.owner(),
                existing != null ? existing.getName() : target.name(),
                existing != null ? existing.getSlot() : homeManager.getNextAvailableSlot(target.owner()),
                existing != null ? existing.getIcon() : plugin.getDialogGui().getString("home-menu.default-icon", "WHITE_BED"),
                location.getWorld().getName(),
                location.getX(),
                location.getY(),
                location.getZ(),
                location.getYaw(),
                location.getPitch()
        );
        homeManager.addHome(home);

        // Both confirmations are cleared only after a save, so the next unsafe or overwriting set
        // must be confirmed again.
        safety.removeSetHomeConfirmation(player.getUniqueId(), argument);
        plugin.getConfirmManager().remove(player.getUniqueId(), argument);
        // Charged after saving, so any earlier refusal costs nothing.
        plugin.getCommandCostManager().charge(player, "sethome");
        plugin.getMessageManager().send(player, "home-set", "%home%", home.getName());
    }
}
