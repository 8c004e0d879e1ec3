// Stand-in for the Paper API's org.bukkit.block.ShulkerBox.
package org.bukkit.block;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;

public class ShulkerBox extends Container {
    public ShulkerBox(Block block) { super(block, InventoryType.SHULKER_BOX); }

    public ShulkerBox copy() {
        ShulkerBox copy = new ShulkerBox(getBlock());
        ItemStack[] items = getInventory().getContents();
        for (int i = 0; i < items.length; i++) copy.getInventory().setItem(i, items[i] == null ? null : items[i].clone());
        return copy;
    }
}
