/*
 * Builds a paged 54-slot chest view that lists every limited material, showing its limit, options
 * and effects in the lore, and routes clicks from that view. open builds the page, stores it in
 * the single inventory field that all viewers share, and records the page number for each player.
 * The click listener cancels every click whose top inventory is that stored one and passes
 * top-area slots to handleClick. handleClick opens the item settings, moves between pages or
 * returns to the admin menu. Closing any inventory drops the player's page record.
 */
package me.ItemCap.GUIs.AdminGUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import me.ItemCap.ItemCap;
import me.ItemCap.GUIs.AbstractGUI;
import me.ItemCap.Secundary.ComponentUtil;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class AdminEditGUI extends AbstractGUI implements Listener {

    /**
     * Slots 0–44 hold item icons and the bottom row (45–53) holds navigation, so page p shows list
     * indices p*45 through p*45+44.
     */
    private final int itemsPerPage = 45;
    /**
     * Last page opened by each player. handleClick reads it to compute the previous or next page,
     * and onClose removes it.
     */
    private final Map<UUID, Integer> playerPages = new HashMap<>();

    public AdminEditGUI(ItemCap plugin) {
        super(plugin);
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    public void open(Player player, int page) {
        inventory = createInventory(page);
        player.openInventory(inventory);
        // The page is recorded after openInventory because replacing an open view fires a close
        // event, and onClose would delete an entry written earlier.
        playerPages.put(player.getUniqueId(), page);
    }

    @Override
    protected Inventory createInventory(Player player) {
        // The player is ignored here, so this overload always builds the first page.
        return createInventory(0);
    }

    protected Inventory createInventory(int page) {
        // The materials are copied into a list for index access. For example, with 100 materials
        // on page 2, start is 90 and end is 100, so ten icons fill slots 0–9 and no next arrow
        // appears.
        List<Material> materials = new ArrayList<>(plugin.getLimitedItems());
        int total = materials.size();
        int start = page * itemsPerPage;
        int end = Math.min(start + itemsPerPage, total);

        Inventory inv = Bukkit.createInventory(null, 54, ComponentUtil.comp(ChatColor.DARK_GREEN + plugin.tr("gui.admin-edit.title") + " (" + plugin.tr("gui.admin-edit.page") + " " + (page + 1) + ")"));

        int slot = 0;
        for (int i = start; i < end; i++) {
            Material m = materials.get(i);
            ItemStack icon = new ItemStack(m);
            ItemMeta meta = icon.getItemMeta();
            if (meta != null) {
                meta.displayName(ComponentUtil.comp(ChatColor.YELLOW + m.name()));
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.AQUA + plugin.tr("gui.admin-edit.limit") + " " + plugin.getLimit(m));
                lore.add(ChatColor.AQUA + plugin.tr("gui.admin-edit.block-ender") + " " + plugin.getOptions(m).isBlockEnder());
                lore.add(ChatColor.AQUA + plugin.tr("gui.admin-edit.chest-timer") + " " + plugin.formatDuration(plugin.getOptions(m).getChestTimerMillis()));
                lore.add(ChatColor.AQUA + plugin.tr("gui.admin-edit.slot") + " " + plugin.getOptions(m).getSlot());
                lore.add(ChatColor.AQUA + plugin.tr("gui.admin-edit.item-page") + " " + plugin.getOptions(m).getPage());
                lore.add(ChatColor.AQUA + plugin.tr("gui.admin-edit.per-player-limit") + " " + plugin.getOptions(m).getPerPlayerLimit());
                lore.add(ChatColor.GOLD + plugin.tr("gui.admin-edit.effects"));
                plugin.getEffects(m).forEach(p -> lore.add(ChatColor.GRAY + plugin.tr("gui.admin-edit.effect-entry").replace("%effect%", p.getType().getKey().getKey().toUpperCase(Locale.ROOT)).replace("%amp%", String.valueOf(p.getAmplifier()))));
                meta.lore(ComponentUtil.compLore(lore));
                // Marks the icon with the GUI item key in its persistent data.
                meta.getPersistentDataContainer().set(plugin.getGuiItemKey(), PersistentDataType.BYTE, (byte) 1);
                icon.setItemMeta(meta);
            }
            inv.setItem(slot++, icon);
        }

        // Previous appears only after the first page, and next appears only while materials remain
        // past end. Back is always placed in slot 49.
        if (page > 0) inv.setItem(45, createNav(Material.ARROW, ChatColor.GREEN + plugin.tr("gui.common.previous")));
        if (end < total) inv.setItem(53, createNav(Material.ARROW, ChatColor.GREEN + plugin.tr("gui.common.next")));
        inv.setItem(49, createNav(Material.BARRIER, ChatColor.RED + plugin.tr("gui.common.back")));
        return inv;
    }

    private ItemStack createNav(Material m, String name) {
        ItemStack i = new ItemStack(m);
        ItemMeta meta = i.getItemMeta();
        if (meta != null) {
            meta.displayName(ComponentUtil.comp(name));
            i.setItemMeta(meta);
        }
        return i;
    }

    @Override
    public void handleClick(Player player, int slot) {
        if (inventory == null) return;
        // With no recorded page, the player is treated as being on page 0.
        int page = playerPages.getOrDefault(player.getUniqueId(), 0);
        ItemStack clicked = inventory.getItem(slot);
        if (clicked == null || clicked.getType() == Material.AIR) return;
        // Any non-empty slot below 45 is an icon, so its material type selects which settings to
        // open.
        if (slot < itemsPerPage) {
            plugin.getItemSettingsGUI().open(player, clicked.getType());
        } else if (slot == 45) {
            open(player, Math.max(0, page - 1));
        } else if (slot == 53) {
            open(player, page + 1);
        } else if (slot == 49) {
            plugin.getGuiManager().openGUI(player, plugin.getAdminMenuGUI());
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (!event.getView().getTopInventory().equals(inventory)) return;
        event.setCancelled(true);
        // Clicks in the player's own inventory are cancelled but not handled. For top-inventory
        // clicks, the slot equals the raw slot.
        if (event.getRawSlot() >= 0 && event.getRawSlot() < inventory.getSize()) handleClick(player, event.getSlot());
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        // This runs for every inventory close, not only for this view.
        playerPages.remove(event.getPlayer().getUniqueId());
    }
}
