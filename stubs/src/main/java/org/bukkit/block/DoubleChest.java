// Stand-in for the Paper API's org.bukkit.block.DoubleChest: the holder of a large chest's inventory, made of two chests.
package org.bukkit.block;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class DoubleChest implements InventoryHolder {
    private final Container left;
    /**
     * Starts empty, unlike Paper's, which holds both chests' items.
     */
    private final Inventory inventory = new Inventory(this, InventoryType.CHEST, 54, null);

    // both chests show the large chest's inventory from then on, as a Chest state of a double chest does
    public DoubleChest(Container left, Container right) {
        this.left = left;
        left.inventory = inventory;
        right.inventory = inventory;
    }

    @Override public Inventory getInventory() { return inventory; }
    public InventoryHolder getLeftSide() { return left; }
}
