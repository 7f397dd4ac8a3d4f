/*
 * Supplies tab-completion suggestions for the home commands and the plugin's admin command, only
 * to players and only while they type the first argument. For each command it gathers candidates
 * into one list. These are the sender's own home names, plus entries for holders of the matching
 * admin permission: every known player name with a trailing colon, or, once a colon has been
 * typed, that target's homes as "name:home". The target name before the colon is turned into a
 * UUID by scanning offline players, and the homes come from the plugin's home manager. The list is
 * then cut down to entries that start with the last typed argument, ignoring case.
 */
package me.si.sihome.tab;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import me.si.sihome.Sihome;
import me.si.sihome.model.Home;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class SiHomeTabCompleter implements TabCompleter {

    private final Sihome plugin;

    public SiHomeTabCompleter(Sihome plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // Console and other non-player senders get an empty list, since the sender's own homes are
        // looked up by their player UUID.
        if (!(sender instanceof Player player)) return completions;

        // The branches compare the command's registered name rather than the alias typed, so every
        // alias completes the same way.
        String cmd = command.getName().toLowerCase();

        // --- /home tab complete ---
        if (cmd.equals("home") && args.length == 1) {
            if (player.hasPermission("sihome.admin.home")) {
                // Typing a colon switches from suggesting "player:" prefixes to suggesting that
                // player's homes.
                if (args[0].contains(":")) {
                    // The text before the first colon is the target as typed; e.g. "Steve:ba"
                    // gives "Steve", suggestions such as "Steve:base", and the final filter keeps
                    // those starting with "steve:ba" in any case.
                    String targetName = args[0].substring(0, args[0].indexOf(':'));
                    UUID targetUUID = getUUID(targetName);
                    // An unknown name adds no target suggestions, but the sender's own homes below
                    // are still added.
                    if (targetUUID != null) {
                        for (Home h : plugin.getHomeManager().getHomes(targetUUID)) {
                            completions.add(targetName + ":" + h.getName());
                        }
                    }
                } else {
                    // Only suggest "name:" if no colon yet
                    for (OfflinePlayer op : Bukkit.getOfflinePlayers()) {
                        if (op.getName() != null) completions.add(op.getName() + ":");
                    }
                }
            }

            // Always suggest player's own homes
            for (Home h : plugin.getHomeManager().getHomes(player.getUniqueId())) {
                completions.add(h.getName());
            }
        }


        // --- /sethome target:name ---
        if (cmd.equals("sethome") && args.length == 1) {
            if (player.hasPermission("sihome.admin.sethome")) {
                for (OfflinePlayer op : Bukkit.getOfflinePlayers()) {
                    if (op.getName() != null) completions.add(op.getName() + ":");
                }
            }
        }

        // --- /delhome tab complete ---
        if (cmd.equals("delhome") && args.length == 1) {
            // Without the admin permission, an argument containing a colon falls into the else
            // branch, so only the sender's own homes are offered.
            if (args[0].contains(":") && player.hasPermission("sihome.admin.delhome")) {
                String targetName = args[0].substring(0, args[0].indexOf(':'));
                UUID targetUUID = getUUID(targetName);
                if (targetUUID != null) {
                    for (Home h : plugin.getHomeManager().getHomes(targetUUID)) {
                        completions.add(targetName + ":" + h.getName());
                    }
                }
            } else {
                if (player.hasPermission("sihome.admin.delhome")) {
                    for (OfflinePlayer op : Bukkit.getOfflinePlayers()) {
                        if (op.getName() != null) completions.add(op.getName() + ":");
                    }
                }
                for (Home h : plugin.getHomeManager().getHomes(player.getUniqueId())) {
                    completions.add(h.getName());
                }
            }
        }

        // --- /renamehome tab complete ---
        if (cmd.equals("renamehome") && args.length == 1) {
            // This has the same structure as the delhome branch, but is gated by the renamehome
            // permission.
            if (args[0].contains(":") && player.hasPermission("sihome.admin.renamehome")) {
                String targetName = args[0].substring(0, args[0].indexOf(':'));
                UUID targetUUID = getUUID(targetName);
                if (targetUUID != null) {
                    for (Home h : plugin.getHomeManager().getHomes(targetUUID)) {
                        completions.add(targetName + ":" + h.getName());
                    }
                }
            } else {
                if (player.hasPermission("sihome.admin.renamehome")) {
                    for (OfflinePlayer op : Bukkit.getOfflinePlayers()) {
                        if (op.getName() != null) completions.add(op.getName() + ":");
                    }
                }
                for (Home h : plugin.getHomeManager().getHomes(player.getUniqueId())) {
                    completions.add(h.getName());
                }
            }
        }

        // --- /sihome reload ---
        if (cmd.equals("sihome") && args.length == 1) {
            if (player.hasPermission("sihome.admin")) {
                completions.add("reload");
            }
        }

        // Filters against the last argument, which for every branch above is the only argument.
        return filter(completions, args[args.length-1]);
    }

    /**
     * Scans every offline player in turn; the name match ignores case, the first match wins, and
     * null means no player matched.
     */
    private UUID getUUID(String name) {
        for (OfflinePlayer op : Bukkit.getOfflinePlayers()) {
            if (op.getName() != null && op.getName().equalsIgnoreCase(name)) return op.getUniqueId();
        }
        return null;
    }

    private List<String> filter(List<String> list, String input) {
        // Empty input keeps every candidate.
        if (input == null || input.isEmpty()) return list;
        String lower = input.toLowerCase(Locale.ROOT);
        // Removes entries in place, so the returned list is the same list that was passed in.
        list.removeIf(s -> !s.toLowerCase(Locale.ROOT).startsWith(lower));
        return list;
    }
}
