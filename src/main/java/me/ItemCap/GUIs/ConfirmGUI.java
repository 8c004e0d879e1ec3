/*
 * Shows a three-row yes/no menu and runs a player's stored action only when they click confirm.
 * open records the prompt text and action, createInventory builds the menu from that text, and
 * handleClick consumes the action on either button.
 */
package me.ItemCap.GUIs;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.ItemCap.ItemCap;
import me.ItemCap.Secundary.ComponentUtil;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ConfirmGUI extends AbstractGUI {

    /**
     * Shared by every instance and keyed by player, so a new prompt for the same player replaces
     * any waiting action.
     */
    private static final Map<UUID, Runnable> pendingActions = new HashMap<>();
    private String title;

    public ConfirmGUI(ItemCap plugin) {
        super(plugin);
    }

    public void open(Player p, String message, Runnable action) {
        // Set before super.open, since createInventory reads it for the menu title.
        this.title = message;
        pendingActions.put(p.getUniqueId(), action);
        super.open(p);
    }

    @Override
    protected Inventory createInventory(Player p) {
        // Slot 11 is third in the middle row and 15 the seventh; handleClick checks these same
        // numbers.
        Inventory inv = Bukkit.createInventory(null, 27, ComponentUtil.comp(ChatColor.RED + title));
        inv.setItem(11, createButton(Material.GREEN_WOOL, ChatColor.GREEN + plugin.tr("gui.confirm.confirm")));
        inv.setItem(15, createButton(Material.RED_WOOL, ChatColor.RED + plugin.tr("gui.confirm.cancel")));
        return inv;
    }

    @Override
    public void handleClick(Player p, int slot) {
        UUID uuid = p.getUniqueId();
        // Players without a waiting action, and clicks on other slots, get no effect.
        if (!pendingActions.containsKey(uuid)) return;
        if (slot == 11) {
            // Removed before running, so a failing action is logged, not retried, and the menu
            // still closes.
            Runnable action = pendingActions.remove(uuid);
            try {
                action.run();
            } catch (Exception ex) {
                Bukkit.getLogger().warning("Confirm action failed: " + ex.getMessage());
            }
            p.closeInventory();
        } else if (slot == 15) {
            pendingActions.remove(uuid);
            p.closeInventory();
        }
    }

    private ItemStack createButton(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(ComponentUtil.comp(name));
            item.setItemMeta(meta);
        }
        return item;
    }
}
