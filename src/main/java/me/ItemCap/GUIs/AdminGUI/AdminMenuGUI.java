/*
 * Builds a three-row admin hub holding three named buttons in the middle row and sends each click
 * on those slots to another menu. Reload goes through a confirmation menu, while systems and item
 * editing open their own GUIs through the GUI manager. The slot numbers set in createInventory
 * must match the cases in handleClick, or a button will show but do nothing.
 */
package me.ItemCap.GUIs.AdminGUI;

import me.ItemCap.ItemCap;
import me.ItemCap.GUIs.AbstractGUI;
import me.ItemCap.Secundary.ComponentUtil;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AdminMenuGUI extends AbstractGUI implements Listener {

    public AdminMenuGUI(ItemCap plugin) {
        super(plugin);
    }

    @Override
    protected Inventory createInventory(Player player) {
        // 27 slots give three rows of nine; slots 11, 13 and 15 are the third, fifth and seventh
        // columns of the middle row.
        Inventory inventory = Bukkit.createInventory(null, 27, ComponentUtil.comp(ChatColor.DARK_AQUA + plugin.tr("gui.admin-menu.title")));
        inventory.setItem(11, createButton(Material.REPEATER, ChatColor.GREEN + plugin.tr("gui.admin-menu.reload")));
        inventory.setItem(13, createButton(Material.COMPARATOR, ChatColor.AQUA + plugin.tr("gui.admin-menu.systems")));
        inventory.setItem(15, createButton(Material.BOOK, ChatColor.YELLOW + plugin.tr("gui.admin-menu.edit-items")));
        return inventory;
    }

    /**
     * If the item has no meta the stack comes back unnamed rather than failing.
     */
    private ItemStack createButton(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(ComponentUtil.comp(name));
            item.setItemMeta(meta);
        }
        return item;
    }

    @Override
    public void handleClick(Player player, int slot) {
        switch (slot) {
            case 11:
                // The reload is wrapped in a Runnable handed to the confirm menu, so it is not run
                // here.
                plugin.getConfirmGUI().open(player, plugin.tr("gui.confirm.reload"), () -> plugin.reloadPlugin(player));
                break;
            case 13:
                plugin.getGuiManager().openGUI(player, plugin.getSystemsGUI());
                break;
            case 15:
                plugin.getGuiManager().openGUI(player, plugin.getAdminEditGUI());
                break;
            // Clicks on empty slots or filler fall through and have no effect.
            default:
                break;
        }
    }

}
