// Stand-in for Bukkit's PluginCommand: a command declared in a plugin.yml, with its executor and tab completer.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {

    private final Plugin plugin;
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(String name, Plugin plugin, String usage) {
        super(name);
        this.plugin = plugin;
        this.usage = usage;
    }

    public Plugin getPlugin() { return plugin; }
    public String getUsage() { return usage; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter tabCompleter) { this.tabCompleter = tabCompleter; }

    public boolean execute(CommandSender sender, String label, String[] args) {
        // The command's permission is never tested; Bukkit tests it before calling the executor.
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        return tabCompleter == null ? List.of() : tabCompleter.onTabComplete(sender, this, label, args);
    }
}
