/*
 * Routes clicks from Paper dialogs to handlers by the click identifier string. Each handler strips
 * a fixed prefix, splits the rest on "/" into action, slot and page segments, and looks up the
 * player's home by slot through the home manager. It then changes the home, runs a player command,
 * or reopens a dialog through the menu manager. When a slot no longer holds a home, most handlers
 * reopen the home list instead of acting. Keys with a malformed number are dropped without a
 * message, and keys matching no prefix are ignored.
 */
package me.si.sihome.listener;

import io.papermc.paper.connection.PlayerGameConnection;
import io.papermc.paper.event.player.PlayerCustomClickEvent;

import me.si.sihome.Sihome;
import me.si.sihome.model.Home;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Handles clicks from Paper Dialogs
 *
 * Identifiers:
 * 1. Home page navigation
 * Identifier: sihome:home_page/<page>
 *
 * 2. Empty home slot
 * Identifier: sihome:home_empty/<slot>/<page>
 *
 * 3. Existing home in the home list
 * Identifier: sihome:home_manage/<slot>/...
 *
 * 4. Manage page
 * Identifier: sihome:manage/<action>/<slot>
 * Current actions: teleport, rename, change_icon (or change-icon), delete, back
 *
 * 5. Icon selection
 * Identifier: sihome:icon/<material>/<slot>
 *
 * 6. Default icon in icon selection
 * Identifier: sihome:icon_default/<slot>
 *
 * 7. Back in icon selection
 * Identifier: sihome:icon_back/<slot>
 *
 * 8. Rename page
 * Identifier: sihome:rename/<action>/<slot>
 * Current actions: confirm, cancel
 *
 * 9. Delete page
 * Identifier: sihome:delete/<action>/<slot>
 * Current actions: confirm (or confirm_delete), cancel
 */
public class GUIListener implements Listener {

	/**
	 * Gives access to the home, menu, message and cost managers and to the dialog GUI config.
	 */
	private final Sihome plugin;


	public GUIListener(Sihome plugin) {
		this.plugin = plugin;
	}


	@EventHandler
	public void onCustomClick(PlayerCustomClickEvent event) {
		// The full namespaced key, for example "sihome:manage/rename/3", so the prefix checks
		// below include the namespace.
		String key = event.getIdentifier().asString();
		// Only in-game connections yield a Player here; clicks from any other connection type are
		// ignored.
		if (!(event.getCommonConnection() instanceof PlayerGameConnection connection)) return;
		Player player = connection.getPlayer();

		if (key.equals("sihome:close")) {
			player.closeDialog();
			return;
		}

		if (key.startsWith("sihome:home_page/")) {
			this.handleHomePage(player, key);
			return;
		}

		if (key.startsWith("sihome:home_empty/")) {
			this.handleEmptySlot(player, key);
			return;
		}

		if (key.startsWith("sihome:home_manage/")) {
			this.handleManageHome(player, key);
			return;
		}

		// Requires at least two segments after the prefix. "sihome:home_teleport/2/x" resolves
		// slot 2, while "sihome:home_teleport/2" is dropped.
		if (key.startsWith("sihome:home_teleport/")) {
			this.handleHomeTeleport(player, key);
			return;
		}

		if (key.startsWith("sihome:manage/")) {
			this.handleManageAction(player, key);
			return;
		}

		if (key.startsWith("sihome:rename/")) {
			this.handleRenameAction(player, key, event);
			return;
		}

		if (key.startsWith("sihome:delete/")) {
			this.handleDeleteAction(player, key);
			return;
		}

		if (key.startsWith("sihome:icon_back/")) {
			this.handleIconBack(player, key);
			return;
		}

		if (key.startsWith("sihome:icon_default/")) {
			this.handleIconDefault(player, key);
			return;
		}

		if (key.startsWith("sihome:icon/")) {
			this.handleIconSelect(player, key);
			return;
		}
	}

	/**
	 * Only the first segment is read; the second must be present but is otherwise ignored.
	 */
	private void handleHomeTeleport(Player player, String key) {
		String prefix = "sihome:home_teleport/";
		String value = key.substring(prefix.length());
		String[] parts = value.split("/", 2);
		if (parts.length != 2) return;

		int slot;
		try {
			slot = Integer.parseInt(parts[0]);
		} catch (NumberFormatException e) {
			return;
		}

		Home home = this.plugin.getHomeManager().getHomeBySlot(player.getUniqueId(), slot);
		if (home == null) {
			this.plugin.getMenuManager().openHomes(player);
			return;
		}

		// The dialog is closed first, then the teleport goes through the "home" command as if the
		// player typed it, so that command's own checks apply.
		player.closeDialog();
		player.performCommand("home " + home.getName());
	}

	private void handleHomePage(Player player, String key) {
		String prefix = "sihome:home_page/";
		// A non-numeric page falls back to 0, so "sihome:home_page/abc" opens the first page.
		int page = this.parseInt(key.substring(prefix.length()), 0);
		this.plugin.getMenuManager().openHomes(player, page);
	}

	private void handleIconDefault(Player player, String key) {
		String prefix = "sihome:icon_default/";
		int slot;
		try {
			slot = Integer.parseInt(key.substring(prefix.length()));
		} catch (NumberFormatException e) {
			return;
		}

		Home home = this.plugin.getHomeManager().getHomeBySlot(player.getUniqueId(), slot);
		if (home == null) {
			this.plugin.getMenuManager().openHomes(player);
			return;
		}

		// Reads the icon from the dialog GUI config; a missing or blank value becomes WHITE_BED.
		String defaultIcon = this.plugin.getDialogGui().getString("home-menu.default-icon", "WHITE_BED");
		if (defaultIcon == null || defaultIcon.isBlank()) defaultIcon = "WHITE_BED";

		try {
			// This only validates. The name is upper-cased with dashes turned to underscores for
			// the check, but the stored string is the configured value as written.
			Material.valueOf(defaultIcon.toUpperCase().replace("-", "_"));
		} catch (IllegalArgumentException e) {
			this.plugin.getLogger().warning("Invalid default home icon: " + defaultIcon + " - Falling back to WHITE_BED.");
			defaultIcon = "WHITE_BED";
		}

		this.plugin.getHomeManager().setHomeIcon(player.getUniqueId(), home.getName(), defaultIcon);

		// The home is fetched again after the icon is saved, and the manage dialog is reopened
		// with that current object.
		Home updatedHome = this.plugin.getHomeManager().getHome(player.getUniqueId(), home.getName());
		if (updatedHome != null) {
			this.plugin.getMenuManager().openManageHome(player, updatedHome);
		} else {
			this.plugin.getMenuManager().openHomes(player);
		}
	}

	private void handleRenameAction(Player player, String key, PlayerCustomClickEvent event) {
		String prefix = "sihome:rename/";
		String value = key.substring(prefix.length());
		String[] parts = value.split("/", 2);
		// The action is the first segment and the slot is the second, e.g.
		// "sihome:rename/confirm/3".
		if (parts.length != 2) return;

		String action = parts[0];
		int slot;
		try {
			slot = Integer.parseInt(parts[1]);
		} catch (NumberFormatException e) {
			return;
		}

		Home home = this.plugin.getHomeManager().getHomeBySlot(player.getUniqueId(), slot);
		if (home == null) {
			this.plugin.getMenuManager().openHomes(player);
			return;
		}

		switch (action.toLowerCase()) {
			case "confirm" -> {
				// Reads the text input named "home_name" from the submitted rename dialog.
				String newName = event.getDialogResponseView().getText("home_name");

				if (newName == null || newName.isBlank()) {
					this.plugin.getMenuManager().openRenameHome(player, home);
					return;
				}

				newName = newName.trim();

				// Names are compared case-insensitively because homes are keyed by lower-case
				// name. Entering the same name returns to the manage page without any charge.
				if (newName.equalsIgnoreCase(home.getName())) {
					this.plugin.getMenuManager().openManageHome(player, home);
					return;
				}

				// Rejects names with whitespace, commas, dots or configured blocked sequences. The
				// player gets a message and the rename dialog reopens.
				if (!this.plugin.getHomeManager().isValidHomeName(newName)) {
					this.plugin.getMessageManager().send(player, "home-name-invalid", "%home%", newName);
					this.plugin.getMenuManager().openRenameHome(player, home);
					return;
				}

				// A name the player already uses just reopens the rename dialog, with no message.
				if (this.plugin.getHomeManager().hasHome(player.getUniqueId(), newName)) {
					this.plugin.getMenuManager().openRenameHome(player, home);
					return;
				}

				// Affordability is checked before renaming, so a player who can't pay changes
				// nothing. The charge is taken only after the rename.
				if (!this.plugin.getCommandCostManager().canAfford(player, "renamehome")) {
					this.plugin.getMessageManager().send(player, "not-enough-money");
					this.plugin.getMenuManager().openRenameHome(player, home);
					return;
				}

				String oldName = home.getName();
				this.plugin.getHomeManager().renameHome(player.getUniqueId(), oldName, newName);
				this.plugin.getCommandCostManager().charge(player, "renamehome");

				// The lookup by newName matches what renameHome stored, because commas and dots,
				// the characters it strips, were already rejected above.
				Home renamed = this.plugin.getHomeManager().getHome(player.getUniqueId(), newName);
				if (renamed != null) {
					this.plugin.getMenuManager().openManageHome(player, renamed);
				} else {
					this.plugin.getMenuManager().openHomes(player);
				}
			}

			case "cancel" -> this.plugin.getMenuManager().openManageHome(player, home);

			default -> this.plugin.getLogger().warning("Unknown Rename GUI action: " + action);
		}
	}

	private void handleEmptySlot(Player player, String key) {
		String prefix = "sihome:home_empty/";

		String value = key.substring(prefix.length());
		String[] parts = value.split("/", 2);

		// The first segment always exists because split returns at least one element. A bad slot
		// becomes -1 and is rejected just below. Example: "sihome:home_empty/4/1" gives slot 4 and
		// page 1.
		int slot = this.parseInt(parts[0], -1);
		int page = parts.length > 1 ? this.parseInt(parts[1], 0) : 0;

		if (slot < 0) return;

		int limit = this.plugin.getHomeManager().getHomeLimit(player);
		// An unlimited home count is capped at 100 slots for this bounds check.
		if (limit == Integer.MAX_VALUE) limit = 100;

		if (slot >= limit) return;

		// Names the new home from the 1-based slot, so slot 4 becomes "home5". If a home already
		// has that name, its manage dialog opens instead.
		String homeName = "home" + (slot + 1);
		Home existingHome = this.plugin.getHomeManager().getHome(player.getUniqueId(), homeName);

		if (existingHome != null) {
			this.plugin.getMenuManager().openManageHome(player, existingHome);
			return;
		}

		// The home is created through the "sethome" command, so that command's checks apply. The
		// same page of the list is then reopened.
		player.performCommand("sethome " + homeName);
		this.plugin.getMenuManager().openHomes(player, page);
	}

	private void handleManageHome(Player player, String key) {
		String prefix = "sihome:home_manage/";
		String value = key.substring(prefix.length());
		String[] parts = value.split("/", 2);

		// Only the slot segment is read; any further segments are ignored.
		int slot = this.parseInt(parts[0], -1);
		if (slot < 0) return;

		Home home = this.plugin.getHomeManager().getHomeBySlot(player.getUniqueId(), slot);
		if (home == null) {
			this.plugin.getMenuManager().openHomes(player);
			return;
		}

		this.plugin.getMenuManager().openManageHome(player, home);
	}

	private void handleManageAction(Player player, String key) {
		String prefix = "sihome:manage/";
		String value = key.substring(prefix.length());
		String[] parts = value.split("/", 2);
		if (parts.length != 2) return;

		String action = parts[0];
		int slot;

		try {
			slot = Integer.parseInt(parts[1]);
		} catch (NumberFormatException e) {
			return;
		}

		Home home = this.plugin.getHomeManager().getHomeBySlot(player.getUniqueId(), slot);
		if (home == null) {
			this.plugin.getMenuManager().openHomes(player);
			return;
		}

		// Actions match case-insensitively, and both spellings of change-icon are accepted.
		switch (action.toLowerCase()) {
			case "teleport" -> {
				player.closeDialog();
				player.performCommand("home " + home.getName());
			}

			case "rename" -> this.plugin.getMenuManager().openRenameHome(player, home);

			case "change-icon", "change_icon" -> this.plugin.getMenuManager().openChangeIcon(player, home);

			case "delete" -> this.plugin.getMenuManager().openDeleteHome(player, home);

			case "back" -> this.plugin.getMenuManager().openHomes(player);

			// An unknown action is logged, and no dialog is reopened.
			default -> this.plugin.getLogger().warning("Unknown SiHome GUI action: " + action);
		}
	}

	private void handleDeleteAction(Player player, String key) {
		String prefix = "sihome:delete/";
		String value = key.substring(prefix.length());
		String[] parts = value.split("/", 2);

		if (parts.length != 2) return;

		String action = parts[0];
		int slot;

		try {
			slot = Integer.parseInt(parts[1]);
		} catch (NumberFormatException e) {
			return;
		}

		Home home = this.plugin.getHomeManager().getHomeBySlot(player.getUniqueId(), slot);
		if (home == null) {
			this.plugin.getMenuManager().openHomes(player);
			return;
		}

		switch (action.toLowerCase()) {
			// Both spellings confirm. Cost is checked before deleting and charged after, and a
			// player who can't pay returns to the delete dialog.
			case "confirm_delete", "confirm" -> {
				if (!this.plugin.getCommandCostManager().canAfford(player, "delhome")) {
					this.plugin.getMessageManager().send(player, "not-enough-money");
					this.plugin.getMenuManager().openDeleteHome(player, home);
					return;
				}

				this.plugin.getHomeManager().deleteHome(player.getUniqueId(), home.getName());
				this.plugin.getCommandCostManager().charge(player, "delhome");
				this.plugin.getMenuManager().openHomes(player);
			}

			case "cancel" -> this.plugin.getMenuManager().openManageHome(player, home);

			default -> this.plugin.getLogger().warning("Unknown Delete GUI action: " + action);
		}
	}

	private void handleIconBack(Player player, String key) {
		String prefix = "sihome:icon_back/";

		int slot;
		try {
			// The whole rest of the key must be the slot number, e.g. "sihome:icon_back/3".
			slot = Integer.parseInt(key.substring(prefix.length()));
		} catch (NumberFormatException e) {
			return;
		}

		Home home = this.plugin.getHomeManager().getHomeBySlot(player.getUniqueId(), slot);
		if (home == null) {
			this.plugin.getMenuManager().openHomes(player);
			return;
		}

		this.plugin.getMenuManager().openManageHome(player, home);
	}

	private void handleIconSelect(Player player, String key) {
		String prefix = "sihome:icon/";
		String value = key.substring(prefix.length());
		String[] parts = value.split("/", 2);
		if (parts.length != 2) return;

		String materialName = parts[0];
		int slot;

		try {
			slot = Integer.parseInt(parts[1]);
		} catch (NumberFormatException e) {
			return;
		}

		Home home = this.plugin.getHomeManager().getHomeBySlot(player.getUniqueId(), slot);
		if (home == null) {
			this.plugin.getMenuManager().openHomes(player);
			return;
		}

		Material material;
		try {
			// Only upper-casing is applied here, with no dash replacement. An unknown material
			// returns to the manage page without changes.
			material = Material.valueOf(materialName.toUpperCase());
		} catch (IllegalArgumentException e) {
			this.plugin.getMenuManager().openManageHome(player, home);
			return;
		}

		// Stores the enum constant name, so the saved icon is always a valid Material name.
		this.plugin.getHomeManager().setHomeIcon(player.getUniqueId(), home.getName(), material.name());

		// The confirmation text comes from the dialog GUI config, with a green default, and is
		// shown on the action bar.
		player.sendActionBar(
				this.plugin.getMessageManager().parseText(
						this.plugin.getDialogGui().getString(
								"messages.icon-updated",
								"<green>Home icon updated.</green>"
						)
				)
		);

		// After an icon change, the home list opens rather than the manage page.
		this.plugin.getMenuManager().openHomes(player);
	}

	/**
	 * Returns the fallback instead of throwing when the value is not a valid int.
	 */
	private int parseInt(String value, int fallback) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
