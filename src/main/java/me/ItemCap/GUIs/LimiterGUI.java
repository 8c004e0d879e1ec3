/*
 * Builds a paged 54-slot chest view of the limited materials, each shown with its collected count,
 * how many remain under the global limit, its per-player limit and the last leak coordinates. open
 * sorts and paginates the materials, places them, pads empty slots with glass and adds arrows,
 * then records the inventory and page under the player's UUID. The click and drag handlers only
 * act when the top inventory matches that record, so open must run first.
 */
package me.ItemCap.GUIs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.ItemCap.ItemCap;
import me.ItemCap.Secundary.ComponentUtil;
import me.ItemCap.Secundary.ItemOptions;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class LimiterGUI implements Listener {

    private final ItemCap plugin;
    /**
     * The top five rows (slots 0 to 44) hold materials; the bottom row is filler, with arrows at
     * 45 and 53.
     */
    private final int itemsPerPage = 45;
    /**
     * Compared against the top inventory of click and drag events; a later open for the same
     * player replaces the entry.
     */
    private final Map<UUID, Inventory> openInventories = new HashMap<>();
    private final Map<UUID, Integer> pages = new HashMap<>();

    public LimiterGUI(ItemCap plugin) {
        this.plugin = plugin;
    }

    public void open(Player p, int page) {
        List<Material> allItems = new ArrayList<>(plugin.getLimitedItems());
        // Orders by configured page, then slot, then material name, so paging is stable between
        // openings.
        allItems.sort((a, b) -> {
            ItemOptions oa = plugin.getOptions(a);
            ItemOptions ob = plugin.getOptions(b);
            if (oa.getPage() != ob.getPage()) return Integer.compare(oa.getPage(), ob.getPage());
            if (oa.getSlot() != ob.getSlot()) return Integer.compare(oa.getSlot(), ob.getSlot());
            return a.name().compareTo(b.name());
        });

        // For example, 100 materials give ceil(100/45) = 3 pages; with none, totalPages is 0 and
        // the clamp below leaves page 0 showing an empty list.
        int totalPages = (int) Math.ceil(allItems.size() / (double) itemsPerPage);
        if (page < 0) page = 0;
        if (page >= totalPages) page = Math.max(totalPages - 1, 0);

        Inventory inv = Bukkit.createInventory(null, 54, ComponentUtil.comp(ChatColor.GOLD + "ItemCap - " + plugin.tr("gui.limiter.title") + " " + (page + 1)));
        // On page 2 of 100 materials, start is 90 and end is min(135, 100) = 100.
        int start = page * itemsPerPage;
        int end = Math.min(start + itemsPerPage, allItems.size());
        List<Material> pageItems = allItems.subList(start, end);

        Map<Integer, Material> pageSlots = new HashMap<>();
        List<Material> floating = new ArrayList<>();

        // A configured slot from 0 to 44 claims that slot on this page; a second material asking
        // for a taken slot, or any slot outside that range, goes to the floating list.
        for (Material m : pageItems) {
            ItemOptions opts = plugin.getOptions(m);
            int localSlot = opts.getSlot();
            if (localSlot >= 0 && localSlot < itemsPerPage) {
                if (pageSlots.putIfAbsent(localSlot, m) != null) floating.add(m);
            } else {
                floating.add(m);
            }
        }

        for (Map.Entry<Integer, Material> entry : pageSlots.entrySet()) {
            inv.setItem(entry.getKey(), createItem(entry.getValue()));
        }

        // Floating materials fill the first still-empty slots in sort order; those left over when
        // the 45 slots run out are not shown.
        int idx = 0;
        for (int i = 0; i < itemsPerPage && idx < floating.size(); i++) {
            if (inv.getItem(i) == null) inv.setItem(i, createItem(floating.get(idx++)));
        }

        for (int i = 0; i < itemsPerPage; i++) {
            if (inv.getItem(i) == null) inv.setItem(i, createLightFillerGlass());
        }
        for (int i = itemsPerPage; i < 54; i++) {
            inv.setItem(i, createDarkFillerGlass());
        }

        // Arrows overwrite the dark glass and appear only when there is a page in that direction.
        if (page > 0) {
            inv.setItem(45, createNavigationItem(Material.ARROW, ChatColor.GREEN + plugin.tr("gui.common.previous")));
        }
        if (page < totalPages - 1) {
            inv.setItem(53, createNavigationItem(Material.ARROW, ChatColor.GREEN + plugin.tr("gui.common.next")));
        }

        openInventories.put(p.getUniqueId(), inv);
        pages.put(p.getUniqueId(), page);
        p.openInventory(inv);
    }

    private ItemStack createItem(Material m) {
        int stock = plugin.getCrafted(m);
        // A negative limit means no cap and is stored as -1; otherwise the remainder is floored at
        // 0, so limit 10 with 12 collected shows 0.
        int available = plugin.getLimit(m) < 0 ? -1 : Math.max(0, plugin.getLimit(m) - stock);
        String lastLeak = plugin.getLeakedCoords(m);

        ItemStack item = new ItemStack(m);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(ComponentUtil.comp(ChatColor.YELLOW + prettify(m)));
            int perPlayer = plugin.getOptions(m).getPerPlayerLimit();
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.AQUA + plugin.tr("gui.limiter.collected") + stock);
            lore.add(ChatColor.GREEN + plugin.tr("gui.limiter.available") + (available < 0 ? plugin.tr("gui.limiter.per-player-unlimit") : available));
            lore.add(ChatColor.BLUE + plugin.tr("gui.limiter.per-player-limit") + (perPlayer < 0 ? plugin.tr("gui.limiter.per-player-unlimit") : perPlayer));
            // An exhausted material gets a glint; hiding all item flags below keeps the
            // enchantment out of the lore.
            if (available == 0) meta.addEnchant(Enchantment.INFINITY, 1, true);
            if (lastLeak != null) lore.add(ChatColor.RED + plugin.tr("gui.limiter.last-leak") + lastLeak);
            meta.lore(ComponentUtil.compLore(lore));
            meta.addItemFlags(ItemFlag.values());
            // Marks the stack as a GUI display item with a byte of 1 under the plugin's key.
            meta.getPersistentDataContainer().set(plugin.getGuiItemKey(), PersistentDataType.BYTE, (byte) 1);
            item.setItemMeta(meta);
        }
        return item;
    }

    private String prettify(Material m) {
        // Turns a name such as DIAMOND_SWORD into "Diamond Sword".
        String[] parts = m.name().toLowerCase().split("_");
        StringBuilder name = new StringBuilder();
        for (String s : parts) name.append(Character.toUpperCase(s.charAt(0))).append(s.substring(1)).append(" ");
        return name.toString().trim();
    }

    private ItemStack createLightFillerGlass() {
        ItemStack item = new ItemStack(Material.LIGHT_GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(ComponentUtil.comp(" "));
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createDarkFillerGlass() {
        ItemStack item = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(ComponentUtil.comp(" "));
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createNavigationItem(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(ComponentUtil.comp(name));
            item.setItemMeta(meta);
        }
        return item;
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent e) {
        Player p = (Player) e.getWhoClicked();
        Inventory inv = openInventories.get(p.getUniqueId());
        // Cancelled only when the top inventory is this player's limiter view, so drags elsewhere
        // are left alone.
        if (inv != null && e.getView().getTopInventory().equals(inv)) {
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        Inventory inv = openInventories.get(p.getUniqueId());
        if (inv == null) return;
        if (!e.getView().getTopInventory().equals(inv)) return;
        e.setCancelled(true);
        // Raw slots 45 and 53 lie in the 54-slot top inventory; player inventory slots are
        // numbered from 54 on, so they cannot trigger navigation.
        int slot = e.getRawSlot();

        int currentPage = pages.getOrDefault(p.getUniqueId(), 0);
        // On page 0 slot 45 holds dark glass and the click does nothing.
        if (slot == 45 && currentPage > 0) {
            open(p, currentPage - 1);
        } else if (slot == 53) {
            // Page count is recomputed from the current list, so the next arrow stops working if
            // the list shrank since opening.
            int totalPages = (int) Math.ceil(plugin.getLimitedItems().size() / (double) itemsPerPage);
            if (currentPage < totalPages - 1) open(p, currentPage + 1);
        }
    }
}
