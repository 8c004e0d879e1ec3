// Stand-in for the Paper API's org.bukkit.inventory.CraftingInventory: slot 0 is the result, the rest the matrix.
package org.bukkit.inventory;

import java.util.Arrays;
import org.bukkit.event.inventory.InventoryType;

public class CraftingInventory extends Inventory {
    public CraftingInventory(InventoryHolder holder, InventoryType type) { super(holder, type, type.getDefaultSize(), null); }

    public ItemStack getResult() { return getItem(0); }
    public void setResult(ItemStack result) { setItem(0, result); }
    public ItemStack[] getMatrix() { return Arrays.copyOfRange(getContents(), 1, getSize()); }

    public void setMatrix(ItemStack[] matrix) {
        for (int i = 0; i < matrix.length; i++) setItem(i + 1, matrix[i]);
    }
}
