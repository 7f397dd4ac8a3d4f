/*
 * Lets a player rename a home by typing on a sign. open() shows that player alone an oak sign two
 * blocks above the block they stand on and opens its editor. It records the home and sign location
 * by player UUID. getHome() returns the pending home, or null when there is none. clear() drops
 * both entries and sends the real block back to the client.
 */
package me.si.sihome.chestgui;

import io.papermc.paper.math.Position;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.si.sihome.Sihome;
import me.si.sihome.model.Home;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.sign.Side;
import org.bukkit.entity.Player;

public class ChestRenameGUI {

    private final Sihome plugin;

    private final Map<UUID, Home> pendingRenames = new HashMap<>();
    private final Map<UUID, Location> renameLocations = new HashMap<>();

    public ChestRenameGUI(Sihome plugin) {
        this.plugin = plugin;
    }

    public void open(Player player, Home home) {
        // Taking the block's location snaps the position to whole block coordinates before adding
        // two.
        Location location = player.getLocation()
                .getBlock()
                .getLocation()
                .add(0, 2, 0);

        pendingRenames.put(player.getUniqueId(), home);
        renameLocations.put(player.getUniqueId(), location);

        // The sign is sent to this client only. The world block is unchanged, and clear() restores
        // the client's view of it.
        player.sendBlockChange(location, Material.OAK_SIGN.createBlockData());

        player.openVirtualSign(Position.block(location), Side.FRONT);
    }

    public Home getHome(Player player) {
        return pendingRenames.get(player.getUniqueId());
    }

    public void clear(Player player) {
        UUID uuid = player.getUniqueId();

        Location location = renameLocations.remove(uuid);
        pendingRenames.remove(uuid);

        if (location != null) {
            player.sendBlockChange(location, location.getBlock().getBlockData());
        }
    }
}
