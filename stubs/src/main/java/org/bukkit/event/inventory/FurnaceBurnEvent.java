// Stand-in for the Paper API's org.bukkit.event.inventory.FurnaceBurnEvent.
package org.bukkit.event.inventory;

import org.bukkit.block.Block;
import org.bukkit.event.block.BlockEvent;
import org.bukkit.inventory.ItemStack;

public class FurnaceBurnEvent extends BlockEvent {
    private final ItemStack fuel;

    public FurnaceBurnEvent(Block furnace, ItemStack fuel) {
        super(furnace);
        this.fuel = fuel;
    }

    public ItemStack getFuel() { return fuel; }
}
