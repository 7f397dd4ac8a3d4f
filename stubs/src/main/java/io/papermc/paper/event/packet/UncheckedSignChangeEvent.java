// Stand-in for Paper's UncheckedSignChangeEvent: a player typed into a sign editor.
package io.papermc.paper.event.packet;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

/**
 * Carries no sign position or side, unlike Paper's event.
 */
public class UncheckedSignChangeEvent extends CancellableEvent {

    private final Player player;
    private final List<Component> lines;

    public UncheckedSignChangeEvent(Player player, List<Component> lines) {
        this.player = player;
        this.lines = lines;
    }

    public Player getPlayer() { return player; }
    public List<Component> lines() { return lines; }
}
