// Stand-in for the Paper API's org.bukkit.event.inventory.SmithItemEvent: a click on a smithing result.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.SmithingInventory;

public class SmithItemEvent extends InventoryClickEvent {
    public SmithItemEvent(InventoryView view, ClickType click) { super(view, InventoryType.SlotType.RESULT, 3, click); }

    @Override public SmithingInventory getInventory() { return (SmithingInventory) super.getInventory(); }
}
