/*
 * Applies optional, config-driven economy costs to commands through the plugin's Vault hook.
 * canAfford is a read-only precheck, and charge withdraws the money and then sends the
 * "command-cost" message. Both return true without touching the economy when the cost is disabled,
 * the player has the bypass permission, the cost is zero or negative, or Vault is unavailable.
 */
package me.si.sihome.manager;

import java.util.HashSet;
import java.util.Set;

import me.si.sihome.Sihome;

import org.bukkit.entity.Player;

/**
 * Command cost handler.
 *
 * <p>Each SiHome-related command can optionally require an economy payment.
 * The cost is charged through Vault.</p>
 */
public class CommandCostManager {

	private final Sihome plugin;
	/**
	 * Command names already warned about, so each missing-economy warning is logged at most once
	 * per command for this manager's lifetime.
	 */
	private final Set<String> warnedCommands = new HashSet<>();

	public CommandCostManager(Sihome plugin) {
		this.plugin = plugin;
	}

	public boolean isEnabled(String command) {
		return this.plugin.getConfig().getBoolean("command-costs." + command + ".enabled", false);
	}

	public double getCost(String command) {
		// A missing cost key yields 0.0, which callers treat as free even when the cost is
		// enabled.
		return this.plugin.getConfig().getDouble("command-costs." + command + ".cost", 0.0);
	}

	public boolean hasBypass(Player player) {
		return player.hasPermission("sihome.bypass.command-cost");
	}

	public boolean canAfford(Player player, String command) {
		// Cost disabled or bypassed means there's no payment precheck.
		if (!this.isEnabled(command)) return true;
		if (this.hasBypass(player)) return true;

		double cost = this.getCost(command);
		if (cost <= 0.0) return true;

		if (this.plugin.getVaultHook() == null || !this.plugin.getVaultHook().isEnabled()) {
			this.warnEconomyUnavailable(command);

			// If economy support is missing, commands remain usable instead of locking players out.
			return true;
		}

		return this.plugin.getVaultHook().hasEnough(player, cost);
	}

	public boolean charge(Player player, String command) {
		if (!this.isEnabled(command)) return true;
		if (this.hasBypass(player)) return true;

		double cost = this.getCost(command);
		if (cost <= 0.0) return true;

		// Lets the command through unpaid, matching canAfford, so the precheck and the charge
		// agree.
		if (this.plugin.getVaultHook() == null || !this.plugin.getVaultHook().isEnabled()) {
			this.warnEconomyUnavailable(command);
			return true;
		}

		boolean withdrawn = this.plugin.getVaultHook().withdraw(player, cost);
		// A failed withdrawal returns false before any cost message is sent.
		if (!withdrawn) return false;

		this.plugin.getMessageManager().send(
				player,
				"command-cost",
				"%amount%",
				String.valueOf(cost)
		);

		return true;
	}

	private void warnEconomyUnavailable(String command) {
		// Set.add returns false for a command already in the set, which skips the repeat log line.
		if (!this.warnedCommands.add(command)) return;

		this.plugin.getLogger().warning(
				"Command cost is enabled for '/" + command + "', but Vault or an economy provider is unavailable. " +
						"The command cost will not be charged."
		);
	}
}
