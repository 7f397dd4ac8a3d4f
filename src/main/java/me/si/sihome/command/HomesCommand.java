/*
 * Opens the homes menu for the player and ignores any arguments.
 */
package me.si.sihome.command;

import me.si.sihome.Sihome;

import org.bukkit.entity.Player;

/**
 * /homes: opens the homes menu.
 */
public class HomesCommand extends PlayerCommand {

    public HomesCommand(Sihome plugin) {
        super(plugin);
    }

    @Override
    void execute(Player player, String[] args) {
        plugin.getMenuManager().openHomes(player);
    }
}
