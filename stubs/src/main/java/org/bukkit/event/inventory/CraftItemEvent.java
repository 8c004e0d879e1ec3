// Stand-in for the Paper API's org.bukkit.event.inventory.CraftItemEvent: a click on a crafting result.
package org.bukkit.event.inventory;

import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;

public class CraftItemEvent extends InventoryClickEvent {
    public CraftItemEvent(InventoryView view, ClickType click) { super(view, InventoryType.SlotType.RESULT, 0, click); }

    @Override public CraftingInventory getInventory() { return (CraftingInventory) super.getInventory(); }
}
