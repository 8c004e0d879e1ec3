package me.ItemCap.GUIs;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import me.ItemCap.ItemCap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

public class GUIManager implements Listener {

    private final Map<Player, AbstractGUI> openGUIs = new HashMap<>();
    private final Map<Player, Inventory> inventories = new HashMap<>();

    public GUIManager(ItemCap plugin) { }

    // si l'ouverture se fait exterieurement, on doit prevenir
    public void trackOpenGUI(Player p, AbstractGUI gui) {
        openGUIs.put(p, gui);
        inventories.put(p, gui.getInventory());
    }

    // Recuperer la GUI depuis le manager
    public AbstractGUI getOpenGUI(Player p) {
        return openGUIs.get(p);
    }

    public void closeGUI(Player p) {
        openGUIs.remove(p);
        inventories.remove(p);
    }

    // Ouvrir une GUI 
    public void openGUI(Player p, AbstractGUI gui) {
        openGUIs.put(p, gui);
        // AbstractGUI.open s'occupe de tout
        gui.open(p);
        // Mettre a jour la map avec l'inventaire cree par la GUI
        Inventory inv = gui.getInventory();
        if (inv != null) {
            inventories.put(p, inv);
        }
    }

    // Handler de clic global : on doit s'assurer que l'inventaire clique est bien
    // celui expose par la GUI enregistree pour ce joueur.
    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        AbstractGUI gui = openGUIs.get(p);
        if (gui == null) return;

        // compare l'inventaire source du clic à celui enregistré pour le joueur
        Inventory top = e.getView().getTopInventory();
        Inventory registered = inventories.get(p);
        if (!Objects.equals(top, registered)) return; // pas notre GUI

        // annule l'event pour eviter le deplacement d'items
        e.setCancelled(true);
        if (e.getRawSlot() >= 0 && e.getRawSlot() < top.getSize()) gui.handleClick(p, e.getSlot());
    }

    // protectio quand le joeur ferme l'inventaire
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {
        if (!(e.getPlayer() instanceof Player p)) return;
        openGUIs.remove(p);
        inventories.remove(p);
    }
}
