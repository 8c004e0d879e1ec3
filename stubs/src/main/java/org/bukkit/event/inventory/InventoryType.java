// Stand-in for the Paper API's org.bukkit.event.inventory.InventoryType, with default sizes.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27), DISPENSER(9), DROPPER(9), FURNACE(3), WORKBENCH(10), CRAFTING(5), ENCHANTING(2), PLAYER(41),
    ENDER_CHEST(27), ANVIL(3), SMITHING(4), BARREL(27), SHULKER_BOX(27), HOPPER(5);

    public enum SlotType { RESULT, CRAFTING, ARMOR, CONTAINER, QUICKBAR, OUTSIDE, FUEL }

    private final int defaultSize;

    InventoryType(int defaultSize) { this.defaultSize = defaultSize; }

    public int getDefaultSize() { return defaultSize; }
}
