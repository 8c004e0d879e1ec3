// Stand-in for the Paper API's org.bukkit.event.entity.PlayerDeathEvent (it shares EntityDeathEvent's handlers).
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends EntityDeathEvent {
    private boolean keepInventory;

    public PlayerDeathEvent(Player player, List<ItemStack> drops) { super(player, drops); }

    @Override public Player getEntity() { return (Player) super.getEntity(); }
    /**
     * Always false: no setKeepInventory exists here, unlike Bukkit.
     */
    public boolean getKeepInventory() { return keepInventory; }
}
