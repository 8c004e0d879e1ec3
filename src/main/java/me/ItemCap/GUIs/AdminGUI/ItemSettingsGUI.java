/*
 * Shows the settings of one capped material and turns each button click into an edit. Numeric and
 * text values are entered through chat after the menu closes, with a mode string telling the
 * plugin which value to change. The ender toggle flips at once and reopens the menu. Another
 * button opens the effect menu. Back and remove both return to the admin edit page recorded for
 * this material. open stores the material, and both building and click handling read it.
 */
package me.ItemCap.GUIs.AdminGUI;

import java.util.List;

import me.ItemCap.ItemCap;
import me.ItemCap.GUIs.AbstractGUI;
import me.ItemCap.Secundary.ComponentUtil;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemSettingsGUI extends AbstractGUI {

    /**
     * Must be set by open(player, material) before createInventory runs, since the title calls
     * material.name().
     */
    private Material material;

    public ItemSettingsGUI(ItemCap plugin) {
        super(plugin);
    }

    public void open(Player player, Material material) {
        this.material = material;
        super.open(player);
    }

    @Override
    protected Inventory createInventory(Player player) {
        // Layout: slot 4 in the top row, slots 10–16 in the middle row, slots 18–22 in the bottom
        // row.
        Inventory inv = Bukkit.createInventory(null, 27, ComponentUtil.comp(ChatColor.DARK_BLUE + plugin.tr("gui.item-settings.title") + material.name()));
        inv.setItem(10, createToggleButton(Material.EMERALD, plugin.tr("gui.item-settings.block-ender"), plugin.getOptions(material).isBlockEnder()));
        // Each label joins a translated prefix with the current value, read fresh every time the
        // menu is built.
        inv.setItem(4, createButton(Material.NAME_TAG, plugin.tr("gui.item-settings.per-player-limit") + plugin.getOptions(material).getPerPlayerLimit()));
        inv.setItem(12, createButton(Material.PAPER, plugin.tr("gui.item-settings.limit") + plugin.getLimit(material)));
        // The timer is stored in milliseconds and shown through plugin.formatDuration.
        inv.setItem(14, createButton(Material.CLOCK, plugin.tr("gui.item-settings.chest-timer") + plugin.formatDuration(plugin.getOptions(material).getChestTimerMillis())));
        // Shows only the count of applied effects in parentheses, e.g. "(2)".
        inv.setItem(16, createButton(Material.ENCHANTED_BOOK, plugin.tr("gui.item-settings.effects") + "(" + plugin.getEffects(material).size() + ")"));
        inv.setItem(20, createButton(Material.PLAYER_HEAD, ChatColor.AQUA + plugin.tr("gui.item-settings.tag-player")));
        inv.setItem(22, createButton(Material.BARRIER, ChatColor.RED + plugin.tr("gui.item-settings.remove")));
        inv.setItem(18, createButton(Material.ARROW, ChatColor.YELLOW + plugin.tr("gui.common.back")));
        return inv;
    }

    @Override
    public void handleClick(Player player, int slot) {
        Material mat = material;
        switch (slot) {
            // Chat edits close the menu first so the player can type. The mode strings
            // "per-player-limit", "limit", "chest-timer" and "tag-player" tell the chat handler
            // what to change.
            case 4 -> {
                player.closeInventory();
                plugin.startChatEdit(player, mat, "per-player-limit");
            }
            case 10 -> {
                // The current flag is read, inverted and saved, then the menu is reopened so the
                // toggle lore shows the new state.
                boolean newState = !plugin.getOptions(mat).isBlockEnder();
                plugin.setBlockEnder(mat, newState);
                open(player, mat);
            }
            case 12 -> {
                player.closeInventory();
                plugin.startChatEdit(player, mat, "limit");
            }
            case 14 -> {
                player.closeInventory();
                plugin.startChatEdit(player, mat, "chest-timer");
            }
            case 16 -> plugin.getEffectMenu().open(player, mat);
            // Returns to the editor page stored for this material in its GUI info.
            case 18 -> plugin.getAdminEditGUI().open(player, plugin.getGuiItemInfo(mat).getPage());
            case 20 -> {
                player.closeInventory();
                plugin.startChatEdit(player, mat, "tag-player");
            }
            case 22 -> {
                // Removes the limit, confirms in chat, then returns to the editor page for this
                // material.
                plugin.removeItemLimit(mat);
                player.sendMessage(ChatColor.GREEN + plugin.tr("messages.limit-removed") + mat.name());
                plugin.getAdminEditGUI().open(player, plugin.getGuiItemInfo(mat).getPage());
            }
            default -> {
            }
        }
    }

    private ItemStack createButton(Material mat, String name) {
        ItemStack i = new ItemStack(mat);
        ItemMeta m = i.getItemMeta();
        if (m != null) {
            m.displayName(ComponentUtil.comp(ChatColor.YELLOW + name));
            i.setItemMeta(m);
        }
        return i;
    }

    /**
     * Adds one lore line, green for enabled or red for disabled.
     */
    private ItemStack createToggleButton(Material mat, String name, boolean enabled) {
        ItemStack i = new ItemStack(mat);
        ItemMeta m = i.getItemMeta();
        if (m != null) {
            m.displayName(ComponentUtil.comp(ChatColor.YELLOW + name));
            m.lore(ComponentUtil.compLore(List.of(
                    enabled ? ChatColor.GREEN + plugin.tr("gui.common.enabled") : ChatColor.RED + plugin.tr("gui.common.disabled")
            )));
            i.setItemMeta(m);
        }
        return i;
    }
}
