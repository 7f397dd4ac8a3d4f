// The stand-in server's console: starts the server with a plug-in jar and the stand-ins named, then reads
// one action a line from standard input (the README lists them) and prints all that players are shown.
package standin;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.plugin.RegisteredServiceProvider;

public final class Console {

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: java -jar stubs/target/sihome-stubs.jar <plug-in jar> "
                    + "[Vault] [WorldGuard] [PlaceholderAPI] [ViaVersion] [version=<minecraft version>]");
            System.exit(2);
        }
        List<String> hosts = new ArrayList<>();
        String version = null;
        for (int i = 1; i < args.length; i++) {
            if (args[i].startsWith("version=")) version = args[i].substring("version=".length());
            else hosts.add(args[i]);
        }
        Server server = new Server(new File("."), hosts.toArray(new String[0]));
        if (version != null) server.setMinecraftVersion(version);
        server.loadPlugin(new File(args[0]));
        server.enablePlugins();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            server.getScheduler().awaitAsync();
            server.print("> " + line);
            if (line.equals("stop")) break;
            try {
                run(server, line);
            } catch (RuntimeException e) {
                server.print("console: cannot do '" + line + "': " + e);
            }
        }
        server.getScheduler().awaitAsync();
        server.stop();
        System.exit(0);
    }

    private static String rest(String line, int words) {
        String[] parts = line.split(" +", words + 1);
        return parts.length > words ? parts[words] : "";
    }

    private static World world(Server server, String name) {
        World world = server.getWorld(name);
        if (world == null) throw new IllegalArgumentException("no world " + name);
        return world;
    }

    private static MemoryEconomy economy(Server server) {
        RegisteredServiceProvider<Economy> provider = server.getServicesManager().getRegistration(Economy.class);
        if (provider == null) throw new IllegalStateException("Vault is not loaded");
        return (MemoryEconomy) provider.getProvider();
    }

    private static void run(Server server, String line) {
        String[] words = line.split(" +");
        if (words[0].equals("wait")) {
            server.tick(Integer.parseInt(words[1]));
            return;
        }
        if (words[0].equals("block")) {
            world(server, words[1]).setType(Integer.parseInt(words[2]), Integer.parseInt(words[3]),
                    Integer.parseInt(words[4]), Material.valueOf(words[5].toUpperCase()));
            return;
        }
        if (words[0].equals("region")) {
            ProtectedRegion region = new ProtectedRegion(
                    BlockVector3.at(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])),
                    BlockVector3.at(Double.parseDouble(words[5]), Double.parseDouble(words[6]), Double.parseDouble(words[7])));
            if (WorldGuard.getInstance().getFlagRegistry().get("sihome") == null) {
                throw new IllegalStateException("no sihome flag: WorldGuard is not loaded");
            }
            region.setFlag(WorldGuard.getInstance().getFlagRegistry().get("sihome"), words[8]);
            WorldGuard.getInstance().getPlatform().getRegionContainer()
                    .get(BukkitAdapter.adapt(world(server, words[1]))).addRegion(region);
            return;
        }
        if (words[0].equals("join")) {
            Player player = server.player(words[1]);
            for (int i = 2; i < words.length; i++) {
                if (words[i].equals("op")) player.setOp(true);
                else if (words[i].startsWith("perm=")) player.setPermission(words[i].substring(5), true);
                else if (words[i].startsWith("protocol=")) player.setProtocolVersion(Integer.parseInt(words[i].substring(9)));
            }
            server.join(player);
            return;
        }
        Player player = server.getPlayerExact(words[1]);
        if (player == null) throw new IllegalArgumentException("no player " + words[1] + " online");
        switch (words[0]) {
            case "perm" -> player.setPermission(words[2], Boolean.parseBoolean(words[3]));
            case "cmd" -> player.performCommand(rest(line, 2));
            case "tab" -> player.show("completions: " + String.join(", ", server.tabComplete(player, rest(line, 2))));
            case "move" -> player.move(new Location(world(server, words[2]), Double.parseDouble(words[3]),
                    Double.parseDouble(words[4]), Double.parseDouble(words[5]),
                    player.getLocation().getYaw(), player.getLocation().getPitch()));
            case "damage" -> player.damage();
            case "button" -> {
                Map<String, String> inputs = new LinkedHashMap<>();
                String key = null;
                for (int i = 3; i < words.length; i++) {
                    int equals = words[i].indexOf('=');
                    if (equals > 0) inputs.put(key = words[i].substring(0, equals), words[i].substring(equals + 1));
                    else if (key != null) inputs.put(key, inputs.get(key) + " " + words[i]);
                }
                player.press(Integer.parseInt(words[2]), inputs);
            }
            case "slot" -> player.click(Integer.parseInt(words[2]),
                    words.length > 3 ? ClickType.valueOf(words[3].toUpperCase()) : ClickType.LEFT);
            case "sign" -> player.typeSign(rest(line, 2));
            case "money" -> economy(server).setBalance(player, Double.parseDouble(words[2]));
            case "balance" -> player.show("balance " + economy(server).getBalance(player));
            case "papi" -> player.show("papi: " + PlaceholderAPI.setPlaceholders(player, rest(line, 2)));
            default -> server.print("console: unknown word " + words[0]);
        }
    }
}
