/*
 * Sends each menu request to either a dialog-based GUI or a chest-based GUI, both fetched from the
 * plugin, choosing on every call from the gui.type setting. Under BOTH the choice is made per
 * player. Dialogs are used only if the Paper dialog class is present and the player's client
 * protocol meets a fixed threshold. That protocol comes from ViaVersion by reflection, or else is
 * assumed from the server's Minecraft version. Nothing is cached, so the config and the version
 * checks are re-read on each open.
 */
package me.si.sihome.manager;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

import me.si.sihome.Sihome;
import me.si.sihome.model.Home;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class MenuManager {

    private static final int DIALOG_PROTOCOL = 772;

    private final Sihome plugin;

    public MenuManager(Sihome plugin) {
        this.plugin = plugin;
    }

    public void openHomes(Player player) {
        MenuType type = getMenuType();
        switch (type) {
            case DIALOG -> openDialogHomes(player);
            case CHEST -> openChestHomes(player);
            case BOTH -> {
                if (shouldUseDialog(player)) {
                    openDialogHomes(player);
                } else {
                    openChestHomes(player);
                }
            }
            // Under NONE no menu opens, and the player gets the usage-home message instead.
            case NONE -> plugin.getMessageManager().send(player, "usage-home");
        }
    }

    /**
     * Sub-menus follow useChest, so under NONE they still open the dialog versions rather than
     * sending a message.
     */
    public void openManageHome(Player player, Home home) {
        if (useChest(player)) {
            plugin.getChestManageGUI().open(player, home);
            return;
        }
        plugin.getManageHomeGUI().open(player, home);
    }

    public void openDeleteHome(Player player, Home home) {
        if (useChest(player)) {
            plugin.getChestDeleteGUI().open(player, home);
            return;
        }
        plugin.getDeleteHomeGUI().open(player, home);
    }

    public void openRenameHome(Player player, Home home) {
        if (useChest(player)) {
            plugin.getChestRenameGUI().open(player, home);
            return;
        }
        plugin.getRenameHomeGUI().open(player, home);
    }

    public void openChangeIcon(Player player, Home home) {
        if (useChest(player)) {
            plugin.getChestChangeIconGUI().open(player, home);
            return;
        }
        plugin.getChangeIconGUI().open(player, home);
    }

    private void openDialogHomes(Player player) {
        plugin.getHomesGUI().open(player);
    }

    private void openChestHomes(Player player) {
        plugin.getChestHomesGUI().open(player);
    }

    /**
     * Mirrors the decision in openHomes but inverted: true means the chest GUI, and NONE maps to
     * false.
     */
    private boolean useChest(Player player) {
        MenuType type = getMenuType();
        return switch (type) {
            case DIALOG -> false;
            case CHEST -> true;
            case BOTH -> !shouldUseDialog(player);
            case NONE -> false;
        };
    }

    /**
     * Returns false without looking at the client when the dialog class is absent, so such a
     * server never opens dialogs.
     */
    private boolean shouldUseDialog(Player player) {
        if (!isDialogApiAvailable()) {
            return false;
        }

        int protocol = getClientProtocolVersion(player);
        if (protocol < 0) {
            // Client version unknown: fall back to the server's own version.
            return isServerDialogCapable();
        }

        return protocol >= DIALOG_PROTOCOL;
    }

    /**
     * Prefers the ViaVersion protocol. Without it, returns the threshold itself when the server is
     * at least 1.21.7, otherwise -1 so that shouldUseDialog falls back to the server check.
     */
    private int getClientProtocolVersion(Player player) {
        int viaVersion = getViaVersion(player);
        if (viaVersion >= 0) {
            return viaVersion;
        }

        if (isServerDialogCapable()) {
            return DIALOG_PROTOCOL;
        }

        return -1;
    }

    /**
     * Uses reflection so this runs without ViaVersion on the classpath. Any lookup or invocation
     * failure, or a non-Integer result, yields -1, meaning unknown.
     */
    private int getViaVersion(Player player) {
        if (Bukkit.getPluginManager().getPlugin("ViaVersion") == null) {
            return -1;
        }

        try {
            Class<?> viaClass = Class.forName("com.viaversion.viaversion.api.Via");
            Method getAPI = viaClass.getMethod("getAPI");
            Object viaAPI = getAPI.invoke(null);
            Method getPlayerVersion = viaAPI.getClass().getMethod("getPlayerVersion", UUID.class);
            Object result = getPlayerVersion.invoke(viaAPI, player.getUniqueId());
            if (!(result instanceof Integer version)) {
                return -1;
            }
            return version;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return -1;
        }
    }

    /**
     * A null or blank version counts as not capable. Example: "1.21.8" parses to [1,21,8], which
     * compares above [1,21,7], so the result is true.
     */
    private boolean isServerDialogCapable() {
        String version = Bukkit.getMinecraftVersion();
        if (version == null || version.isBlank()) {
            return false;
        }

        return compareMinecraftVersions(version, "1.21.7") >= 0;
    }

    /**
     * Returns the first non-zero Integer.compare over major, minor and patch. Missing parts are 0,
     * so "1.21" equals "1.21.0" and sorts below "1.21.7".
     */
    private int compareMinecraftVersions(String first, String second) {
        int[] firstParts = parseMinecraftVersion(first);
        int[] secondParts = parseMinecraftVersion(second);

        for (int i = 0; i < 3; i++) {
            if (firstParts[i] != secondParts[i]) {
                return Integer.compare(firstParts[i], secondParts[i]);
            }
        }

        return 0;
    }

    /**
     * Strips a leading "Minecraft " label and splits on dots; parts past the third are ignored.
     */
    private int[] parseMinecraftVersion(String version) {
        String cleaned = version.replace("Minecraft ", "").trim();
        String[] parts = cleaned.split("\\.");
        int major = parseVersionPart(parts, 0);
        int minor = parseVersionPart(parts, 1);
        int patch = parseVersionPart(parts, 2);
        return new int[] {major, minor, patch};
    }

    private int parseVersionPart(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }

        // Drops everything from the first non-digit, so "7-R0" becomes "7". A part that starts
        // with a non-digit, or a number too large for int, counts as 0.
        String value = parts[index].replaceAll("[^0-9].*$", "");
        if (value.isEmpty()) {
            return 0;
        }

        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Matching is case-insensitive. A blank or unknown value means DIALOG, and an unknown value
     * logs a warning on each call because the result is not stored.
     */
    private MenuType getMenuType() {
        String value = plugin.getConfig().getString("gui.type", "DIALOG");
        if (value == null || value.isBlank()) {
            return MenuType.DIALOG;
        }
        try {
            return MenuType.valueOf(value.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid gui.type: " + value + " - Falling back to DIALOG.");
            return MenuType.DIALOG;
        }
    }

    private boolean isDialogApiAvailable() {
        try {
            // Passing false for initialize only checks that the class exists through the plugin's
            // class loader; its static setup does not run.
            Class.forName("io.papermc.paper.dialog.Dialog", false, plugin.getClass().getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private enum MenuType {
        DIALOG,
        CHEST,
        BOTH,
        NONE
    }
    /**
     * Variant of openHomes that forwards a step value to the chosen GUI; the chest GUI receives a
     * fixed 0 ahead of it.
     */
    public void openHomes(Player player, int step) {

        MenuType type = getMenuType();

        switch (type) {

            case DIALOG -> plugin.getHomesGUI().open(player, step);

            case CHEST -> plugin.getChestHomesGUI().open(player, 0, step);

            case BOTH -> {
                if (shouldUseDialog(player)) {
                    plugin.getHomesGUI().open(player, step);
                } else {
                    plugin.getChestHomesGUI().open(player, 0, step);
                }
            }

            case NONE -> plugin.getMessageManager().send(player, "usage-home");
        }
    }
}
