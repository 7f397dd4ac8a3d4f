// Stand-in for the Paper server: worlds, players, plug-ins loaded from their plugin.yml, commands, permissions,
// the scheduler, and the stand-ins for Vault, WorldGuard, PlaceholderAPI and ViaVersion when the start names them.
package org.bukkit;

import com.sk89q.worldguard.WorldGuard;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

import standin.MemoryEconomy;

public class Server {

    private final File directory;
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<JavaPlugin> javaPlugins = new ArrayList<>();
    private final List<String> output = new ArrayList<>();
    private final Logger logger = createLogger("");
    private String minecraftVersion = "1.21.10";

    /** Starts a server in the directory, with the stand-ins of the host plug-ins named. */
    public Server(File directory, String... hostPlugins) {
        this.directory = directory;
        Bukkit.setServer(this);
        // Four worlds always exist, whatever the directory holds; a Paper server makes its worlds
        // from its configuration.
        for (String name : List.of("world", "world_nether", "world_the_end", "flat")) worlds.put(name, new World(name));
        WorldGuard.reset();
        PlaceholderAPI.reset();
        for (String name : hostPlugins) {
            Plugin plugin = () -> name;
            switch (name) {
                case "Vault" -> servicesManager.register(Economy.class, new MemoryEconomy(), plugin);
                case "WorldGuard", "PlaceholderAPI", "ViaVersion" -> { }
                default -> throw new IllegalArgumentException("No stand-in for the plug-in " + name);
            }
            pluginManager.addPlugin(plugin);
            logger.info("Loaded the stand-in " + name);
        }
    }

    public synchronized void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    public synchronized List<String> getOutput() {
        return new ArrayList<>(output);
    }

    public Logger createLogger(String prefix) {
        Logger created = Logger.getAnonymousLogger();
        created.setUseParentHandlers(false);
        created.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] " + prefix + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return created;
    }

    /** Loads a plug-in jar as Paper does: its plugin.yml, its main class, then onLoad. */
    public JavaPlugin loadPlugin(File jar) throws Exception {
        return loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
    }

    /** Loads the plug-in whose plugin.yml the class loader holds. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("plugin.yml not found");
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        PluginMeta meta = new PluginMeta(name, String.valueOf(description.get("version")));
        JavaPlugin plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main")), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, meta, new File(directory, "plugins/" + name), loader, createLogger("[" + name + "] "));
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((command, settings) ->
                commands.put(command, new PluginCommand(command, plugin,
                        String.valueOf(settings == null ? "/" + command : settings.getOrDefault("usage", "/" + command)))));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((node, settings) ->
                permissionDefaults.put(node, String.valueOf(settings == null ? "op" : settings.getOrDefault("default", "op"))));
        pluginManager.addPlugin(plugin);
        javaPlugins.add(plugin);
        logger.info("Loading " + name + " v" + meta.getVersion());
        plugin.onLoad();
        return plugin;
    }

    public void enablePlugins() {
        for (JavaPlugin plugin : javaPlugins) {
            logger.info("Enabling " + plugin.getName());
            plugin.onEnable();
        }
    }

    public void stop() {
        // Plug-ins are disabled in the order they were loaded, while Bukkit disables them in
        // reverse order.
        for (JavaPlugin plugin : javaPlugins) {
            logger.info("Disabling " + plugin.getName());
            plugin.onDisable();
            pluginManager.unregisterEvents(plugin);
        }
        scheduler.shutdown();
        logger.info("Server stopped");
    }

    public boolean getPermissionDefault(String node, boolean op) {
        // Only these spellings are known here, so Bukkit forms such as "notop" or "!operator" fall
        // back to op; declared child permissions are not granted with their parent either.
        return switch (permissionDefaults.getOrDefault(node, "op").toLowerCase()) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op" -> !op;
            default -> op;
        };
    }

    /** A player the server knows, made known by name: new players start at world 0.5 64 0.5. */
    public Player player(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return players.computeIfAbsent(uuid, id -> {
            Player created = new Player(name, id);
            created.setLocation(new Location(getWorld("world"), 0.5, 64, 0.5));
            return created;
        });
    }

    public Player join(String name, boolean op) {
        Player player = player(name);
        player.setOp(op);
        join(player);
        return player;
    }

    public void join(Player player) {
        player.setOnline(true);
        logger.info(player.getName() + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    public Player getPlayerExact(String name) {
        for (Player player : players.values()) {
            if (player.isOnline() && player.getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player player = players.get(uuid);
        return player != null ? player : new Player(null, uuid);
    }

    public OfflinePlayer[] getOfflinePlayers() {
        return players.values().toArray(new OfflinePlayer[0]);
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" +");
        // Only command names declared in a plugin.yml are found; their aliases and the
        // plugin:command form, which Bukkit accepts, get the unknown-command reply.
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return false;
        }
        try {
            if (!command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length))) {
                // The usage is sent as written, in one message; Bukkit replaces <command> in it
                // with the label used and sends each line.
                sender.sendMessage(Component.text(command.getUsage()));
            }
        } catch (RuntimeException e) {
            logger.severe("Unhandled exception executing '" + commandLine + "' in " + command.getPlugin().getName() + ": " + e);
            e.printStackTrace();
            sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command"));
        }
        return true;
    }

    /** The completions of a command line's last word, as a client asks for them. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = (commandLine.contains(" ") ? commandLine : commandLine + " ").split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        // With no tab completer this gives an empty list, and a completer's null is passed on,
        // where Bukkit suggests online player names in both cases.
        return command == null ? List.of() : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    public PluginCommand getPluginCommand(String name, Plugin plugin) {
        PluginCommand command = commands.get(name);
        return command != null && command.getPlugin() == plugin ? command : null;
    }

    /**
     * Scheduled tasks run only as callers tick the server here, each tick waiting 50 ms; a Paper
     * server ticks by itself.
     */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    public World getWorld(String name) { return worlds.get(name); }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public Logger getLogger() { return logger; }
    public String getMinecraftVersion() { return minecraftVersion; }
    public void setMinecraftVersion(String version) { this.minecraftVersion = version; }
}
