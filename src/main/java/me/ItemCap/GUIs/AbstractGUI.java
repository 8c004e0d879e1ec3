package me.ItemCap.GUIs;

import me.ItemCap.ItemCap;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public abstract class AbstractGUI {

    protected final ItemCap plugin;
    protected Inventory inventory;

    public AbstractGUI(ItemCap plugin) {
        this.plugin = plugin;
    }

    // open doit garantir que le manager reconnait la GUI pour ce joueur
    public void open(Player p) {
        inventory = createInventory(p);
        p.openInventory(inventory);
        plugin.getGuiManager().trackOpenGUI(p, this);
    }

    // onClick annule l'event puis transmet a handleClick
    public void onClick(InventoryClickEvent e) {
        // Le GUIManager verifiera toujours l'inventaire
        e.setCancelled(true);
        handleClick((Player) e.getWhoClicked(), e.getSlot());
    }

    public Inventory getInventory() {
        return inventory;
    }

    protected abstract Inventory createInventory(Player p);

    public abstract void handleClick(Player p, int slot);
}
