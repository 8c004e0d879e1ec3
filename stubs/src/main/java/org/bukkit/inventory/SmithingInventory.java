// Stand-in for the Paper API's org.bukkit.inventory.SmithingInventory: template, base, addition, result.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public class SmithingInventory extends Inventory {
    public SmithingInventory(InventoryHolder holder) { super(holder, InventoryType.SMITHING, 4, null); }

    public ItemStack getResult() { return getItem(3); }
}
