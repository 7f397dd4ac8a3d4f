// Stand-in for Paper's Player: a player of the stand-in server. All it is shown is printed behind its name
// and kept in shown(); press, click, typeSign, move and damage act as the player's client would.
package org.bukkit.entity;

import io.papermc.paper.connection.PlayerGameConnection;
import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.dialog.DialogResponseView;
import io.papermc.paper.event.packet.UncheckedSignChangeEvent;
import io.papermc.paper.event.player.PlayerCustomClickEvent;
import io.papermc.paper.math.Position;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.action.DialogAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.sign.Side;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class Player implements HumanEntity, OfflinePlayer, CommandSender {

    private static final InventoryView NO_CHEST = new InventoryView(new Inventory(null, 5, Component.empty()));

    private final String name;
    private final UUID uuid;
    private final Map<String, Boolean> permissions = new LinkedHashMap<>();
    private final List<String> shown = new ArrayList<>();
    private boolean op;
    private boolean online;
    private int protocol = 773;
    private Location location;
    private Dialog dialog;
    private InventoryView view = NO_CHEST;
    private Position sign;

    public Player(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    public void setOp(boolean op) { this.op = op; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public int getProtocolVersion() { return protocol; }
    public void setProtocolVersion(int protocol) { this.protocol = protocol; }
    public Dialog getDialog() { return dialog; }
    public List<String> shown() { return shown; }
    public Location getLocation() { return location.clone(); }
    public void setLocation(Location location) { this.location = location.clone(); }

    public void setPermission(String node, boolean value) {
        permissions.put(node, value);
    }

    @Override
    public boolean hasPermission(String node) {
        Boolean granted = permissions.get(node);
        return granted != null ? granted : Bukkit.getServer().getPermissionDefault(node, op);
    }

    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        Set<PermissionAttachmentInfo> infos = new LinkedHashSet<>();
        // Only nodes set with setPermission are listed; Bukkit also lists the defaults the player
        // holds.
        permissions.forEach((node, value) -> infos.add(new PermissionAttachmentInfo(node, value)));
        return infos;
    }

    public void show(String line) {
        shown.add(line);
        Bukkit.getServer().print("[" + name + "] " + line);
    }

    private static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }

    @Override
    public void sendMessage(Component message) {
        show(plain(message));
    }

    @Override
    public void sendActionBar(Component message) {
        show("action bar: " + plain(message));
    }

    @Override
    public void playSound(Sound sound) {
        show("sound " + sound.name().asString());
    }

    @Override
    public void showDialog(DialogLike dialog) {
        this.dialog = (Dialog) dialog;
        this.dialog.describe().forEach(this::show);
    }

    @Override
    public void closeDialog() {
        if (dialog != null) show("dialog closed");
        dialog = null;
    }

    public boolean teleport(Location location) {
        // No PlayerTeleportEvent is fired and the move always succeeds, unlike Bukkit, where a
        // listener can cancel or redirect it.
        this.location = location.clone();
        show("teleported to " + location);
        return true;
    }

    public boolean performCommand(String command) {
        return Bukkit.getServer().dispatchCommand(this, command);
    }

    public InventoryView getOpenInventory() {
        return view;
    }

    public InventoryView openInventory(Inventory inventory) {
        // No InventoryOpenEvent is fired, and an open chest is replaced without an
        // InventoryCloseEvent, both of which Bukkit fires.
        view = new InventoryView(inventory);
        showChest();
        return view;
    }

    public void closeInventory() {
        // Closing fires no InventoryCloseEvent here, unlike Bukkit.
        if (view != NO_CHEST) show("chest closed");
        view = NO_CHEST;
    }

    public void showChest() {
        Inventory inventory = view.getTopInventory();
        show("chest: " + plain(inventory.getTitle()));
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) show("  slot " + slot + ": " + item.getType() + " " + plain(item.getItemMeta().displayName()));
        }
    }

    public void sendBlockChange(Location location, BlockData data) {
        show("block change at " + location + ": " + data.getMaterial());
    }

    public void openVirtualSign(Position position, Side side) {
        sign = position;
        view = NO_CHEST;
        show("sign editor opens at " + position.blockX() + " " + position.blockY() + " " + position.blockZ());
    }

    /** Presses button number (from 1) of the dialog shown, with the inputs typed. */
    public void press(int number, Map<String, String> inputs) {
        if (dialog == null || number < 1 || number > dialog.buttons().size()) {
            show("no such dialog button: " + number);
            return;
        }
        ActionButton button = dialog.buttons().get(number - 1);
        Map<String, String> texts = new HashMap<>(dialog.initialInputs());
        texts.putAll(inputs);
        DialogResponseView response = new DialogResponseView(texts);
        if (button.action() instanceof DialogAction.CustomClickAction click) {
            PlayerGameConnection connection = () -> this;
            Bukkit.getPluginManager().callEvent(new PlayerCustomClickEvent(click.id(), connection, response));
        } else if (button.action() instanceof DialogAction.CallbackAction callback) {
            callback.callback().accept(response, this);
        }
    }

    /** Clicks a slot of the open chest; a chest changed in place is shown again. */
    public InventoryClickEvent click(int slot, ClickType type) {
        InventoryView clicked = view;
        if (clicked == NO_CHEST) show("no chest is open");
        InventoryClickEvent event = Bukkit.getPluginManager().callEvent(new InventoryClickEvent(this, clicked, slot, type));
        if (view == clicked && view != NO_CHEST) showChest();
        return event;
    }

    public void typeSign(String text) {
        if (sign == null) {
            show("no sign editor is open");
            return;
        }
        sign = null;
        Bukkit.getPluginManager().callEvent(new UncheckedSignChangeEvent(this,
                List.of(Component.text(text), Component.empty(), Component.empty(), Component.empty())));
    }

    public void move(Location to) {
        if (!Bukkit.getPluginManager().callEvent(new PlayerMoveEvent(this, getLocation(), to)).isCancelled()) {
            // A handler's change to the event's destination is ignored and the player goes to the
            // given location, whereas Bukkit moves the player to the event's destination.
            location = to.clone();
        }
    }

    /** Fires an EntityDamageEvent; true when the damage went through. */
    public boolean damage() {
        boolean cancelled = Bukkit.getPluginManager().callEvent(new EntityDamageEvent(this)).isCancelled();
        show(cancelled ? "damage cancelled" : "takes damage");
        return !cancelled;
    }
}
