/*
 * Wraps the economy registered with Bukkit's services manager, looked up once when the hook is
 * built. When no economy was registered, isEnabled is false.
 */
package me.si.sihome.hook;

import me.si.sihome.Sihome;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

public class VaultHook {
    private final Economy economy;

    public VaultHook(Sihome plugin) {
        RegisteredServiceProvider<Economy> provider = plugin.getServer().getServicesManager()
                .getRegistration(Economy.class);
        this.economy = provider == null ? null : provider.getProvider();
    }

    public boolean isEnabled() {
        return economy != null;
    }

    /**
     * Needs isEnabled() to be true, since economy is null otherwise.
     */
    public boolean hasEnough(Player player, double amount) {
        return economy.has(player, amount);
    }

    public boolean withdraw(Player player, double amount) {
        // True only when Vault reports that the withdrawal succeeded.
        return economy.withdrawPlayer(player, amount).transactionSuccess();
    }
}
