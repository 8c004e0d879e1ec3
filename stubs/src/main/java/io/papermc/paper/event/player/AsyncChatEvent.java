// Stand-in for Paper's io.papermc.paper.event.player.AsyncChatEvent.
package io.papermc.paper.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class AsyncChatEvent extends PlayerEvent {
    private final Component message;

    /**
     * Unlike Paper's event, this one is neither cancellable nor asynchronous.
     */
    public AsyncChatEvent(Player player, Component message) {
        super(player);
        this.message = message;
    }

    public Component message() { return message; }
}
