// Stand-in for the Paper API's org.bukkit.entity.HumanEntity: inventory and the open inventory view.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends LivingEntity implements InventoryHolder {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final InventoryView craftingView;
    private InventoryView openView;

    protected HumanEntity(String name, Location location, UUID uuid) {
        super(location, uuid);
        this.name = name;
        this.craftingView = new InventoryView(new CraftingInventory(this, InventoryType.CRAFTING), inventory, this);
        this.openView = craftingView;
    }

    public String getName() { return name; }
    @Override public PlayerInventory getInventory() { return inventory; }
    public InventoryView getOpenInventory() { return openView; }

    /**
     * Fires no InventoryOpenEvent, so no listener can cancel the opening as it can on Paper.
     */
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        openView = new InventoryView(top, inventory, this);
        return openView;
    }

    public void closeInventory() {
        if (openView == craftingView) return;
        InventoryView closing = openView;
        openView = craftingView;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closing));
    }
}
