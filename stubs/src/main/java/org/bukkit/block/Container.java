// Stand-in for the Paper API's org.bukkit.block.Container: a block state holding an inventory.
package org.bukkit.block;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class Container extends BlockState implements InventoryHolder {
    Inventory inventory;

    public Container(Block block, InventoryType type) {
        super(block);
        this.inventory = new Inventory(this, type, type.getDefaultSize(), null);
    }

    @Override public Inventory getInventory() { return inventory; }
}
