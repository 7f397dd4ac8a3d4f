/*
 * Exercises what /home does around the move itself: the countdown set by teleport.delay and its
 * cancellation on moving, the sounds, the cooldown, Vault charges and damage immunity. Settings go
 * in through start as key and value pairs. Time passes only through server.tick, at 20 ticks per
 * second. seen reads and clears what the player was shown, so each assertion checks only the lines
 * since the previous call.
 */
package me.si.sihome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import standin.MemoryEconomy;

class TeleportTest extends ServerTestBase {

    /**
     * Sets home base where Steve joined, then moves him to 40.5, 64, 40.5 so that arriving home
     * shows as a change of position. Clearing the shown lines lets each test start from nothing.
     */
    private Player steveWithHome() {
        Player steve = join("Steve");
        steve.performCommand("sethome base");
        steve.move(new Location(server.getWorld("world"), 40.5, 64, 40.5));
        seen(steve);
        return steve;
    }

    @Test
    void movingToAnotherBlockCancelsTheCountdownButTurningDoesNot() throws Exception {
        // A delay of 1 second means the teleport would fire after 20 ticks.
        start("teleport.delay", 1);
        Player steve = steveWithHome();
        steve.performCommand("home base");
        // 40.9 and 40.1 still floor to block 40, 40. A move inside the same block that only
        // changes yaw and pitch leaves the countdown running.
        steve.move(new Location(server.getWorld("world"), 40.9, 64, 40.1, 90, 30));
        assertTrue(plugin.getTeleportManager().isTeleporting(steve));

        // 42.5 floors to block x 42, a different block, so the countdown stops and the cancel
        // notice is the last line shown.
        steve.move(new Location(server.getWorld("world"), 42.5, 64, 40.5));
        assertFalse(plugin.getTeleportManager().isTeleporting(steve));
        assertTrue(seen(steve).endsWith("Teleport cancelled because you moved."));
        // 25 ticks is past the one-second delay; x staying at 42.5 proves no teleport fired after
        // the cancel.
        server.tick(25);
        assertEquals(42.5, steve.getLocation().getX());
    }

    @Test
    void theCountdownAndTheArrivalPlayTheirSounds() throws Exception {
        start("teleport.delay", 1);
        Player steve = steveWithHome();
        steve.performCommand("home base");
        // 21 ticks covers the 20-tick second with one to spare. The lines show the notice, a
        // per-second count with its pling, the arrival at the home position with its enderman
        // sound, and the confirmation.
        server.tick(21);
        assertEquals("Teleporting in 1 seconds. Do not move.\n"
                + "Teleporting in 1...\n"
                + "sound minecraft:block.note_block.pling\n"
                + "teleported to world 0.5 64.0 0.5\n"
                + "sound minecraft:entity.enderman.teleport\n"
                + "Teleported to base.", seen(steve));
    }

    @Test
    void theCooldownRefusesATeleportTooSoon() throws Exception {
        // With no delay the first /home teleports at once and starts the 60-second cooldown.
        start("teleport.delay", 0, "teleport.cooldown", 60);
        Player steve = steveWithHome();
        steve.performCommand("home base");
        seen(steve);
        steve.performCommand("home base");
        // Either 59 or 60 is accepted, because the remaining time depends on how much clock time
        // passed between the two calls.
        assertTrue(seen(steve).matches("Wait (59|60) seconds before teleporting again\\."));
    }

    @Test
    void vaultPaysTeleportAndCommandCostsAndRefusesAShortBalance() throws Exception {
        // Naming Vault as a host plugin gives the server an economy. Teleports cost 10 and
        // /sethome costs 5.
        startWith(new String[] {"Vault"}, "teleport.delay", 0, "teleport.cost.enabled", true,
                "teleport.cost.amount", 10.0, "command-costs.sethome.enabled", true, "command-costs.sethome.cost", 5.0);
        // The registered provider is cast to MemoryEconomy so that the test can set balances
        // directly.
        MemoryEconomy economy = (MemoryEconomy) server.getServicesManager().getRegistration(Economy.class).getProvider();
        Player steve = join("Steve");
        // Starting from 12, sethome takes 5 and leaves 7; the payment line comes before the home
        // confirmation.
        economy.setBalance(steve, 12);
        steve.performCommand("sethome base");
        assertEquals("5.0 was paid for the command.\nHome base set.", seen(steve));

        steve.performCommand("home base");
        // 7 is below the teleport cost of 10, so /home is refused and the balance stays 7, with
        // nothing withdrawn.
        assertEquals("You do not have enough money.", seen(steve));
        assertEquals(7.0, economy.getBalance(steve));

        economy.setBalance(steve, 100);
        // With 100 the teleport goes through and 10 is withdrawn, leaving 90.
        steve.performCommand("home base");
        assertTrue(seen(steve).contains("10.0 was paid for the teleport."));
        assertEquals(90.0, economy.getBalance(steve));
    }

    @Test
    void withoutVaultCommandsRunAndTheCostIsWarnedOnce() throws Exception {
        // There is no Vault host plugin, so the enabled cost cannot be charged and the commands
        // still run.
        start("command-costs.sethome.enabled", true, "command-costs.sethome.cost", 5.0);
        Player steve = join("Steve");
        steve.performCommand("sethome a");
        steve.performCommand("sethome b");
        assertEquals("Home a set.\nHome b set.", seen(steve));
        // The cost warning appears once in the log although /sethome ran twice.
        assertEquals(1, server.getOutput().stream()
                .filter(line -> line.contains("Command cost is enabled for '/sethome'")).count());
    }

    @Test
    void damageIsCancelledForTheImmunityDuration() throws Exception {
        // Immunity lasts 1 second, which is 20 ticks; with no delay it starts with the /home
        // command.
        start("teleport.delay", 0, "teleport.damage-immunity.duration", 1);
        Player steve = steveWithHome();
        // damage() reports whether the damage went through; before any teleport it does.
        assertTrue(steve.damage());
        steve.performCommand("home base");
        // Right after the instant teleport, the damage is cancelled.
        assertFalse(steve.damage());
        // After 21 ticks the 20-tick immunity has ended, so damage goes through again.
        server.tick(21);
        assertTrue(steve.damage());
    }
}
