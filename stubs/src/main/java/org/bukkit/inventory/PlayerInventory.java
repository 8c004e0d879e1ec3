// Stand-in for the Paper API's org.bukkit.inventory.PlayerInventory: 36 storage slots (hotbar 0-8), armour and off hand.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {
    public PlayerInventory(InventoryHolder player) { super(player, InventoryType.PLAYER, 41, null); }

    @Override protected int storageSize() { return 36; }
}
