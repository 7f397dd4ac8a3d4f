// Stand-in for Bukkit's static access to the running server.
package org.bukkit;

import java.util.UUID;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    /**
     * Unlike Bukkit, which refuses to replace a server once one is set, this stub replaces it on
     * every call.
     */
    public static void setServer(Server running) { server = running; }
    public static Server getServer() { return server; }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static ServicesManager getServicesManager() { return server.getServicesManager(); }
    public static Logger getLogger() { return server.getLogger(); }
    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
    public static String getMinecraftVersion() { return server.getMinecraftVersion(); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static OfflinePlayer getOfflinePlayer(UUID uuid) { return server.getOfflinePlayer(uuid); }
    public static OfflinePlayer[] getOfflinePlayers() { return server.getOfflinePlayers(); }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server.dispatchCommand(sender, commandLine);
    }

    /**
     * Builds the inventory itself instead of asking the server, as Bukkit does.
     */
    public static Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new Inventory(holder, size, title);
    }
}
