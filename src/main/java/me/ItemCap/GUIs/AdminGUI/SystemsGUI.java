/*
 * Lists global on/off switches for the plugin's systems and flips one on each click. The static
 * slotKeys map ties each slot to a system key, and materialByKey picks that button's icon.
 * createInventory builds one button per slotKeys entry. handleClick looks the key up by slot,
 * inverts its state through the plugin and reopens the menu. A new system needs a slotKeys entry
 * and translations under gui.systems.<key> and gui.systems.desc.<key>; its icon is optional.
 */
package me.ItemCap.GUIs.AdminGUI;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.ItemCap.ItemCap;
import me.ItemCap.GUIs.AbstractGUI;
import me.ItemCap.Secundary.ComponentUtil;

import net.kyori.adventure.text.Component;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SystemsGUI extends AbstractGUI {

	/**
	 * LinkedHashMap keeps insertion order; the keys use slots 10–12 and 14–15, so slot 13 is left
	 * empty.
	 */
	private static final Map<Integer, String> slotKeys = new LinkedHashMap<>();
	private static final Map<String, Material> materialByKey = new LinkedHashMap<>();
	/**
	 * Bottom-row center, checked before slotKeys so it never counts as a toggle.
	 */
	private static final int backSlot = 22;
	static {
		slotKeys.put(10, "global-limit-checks");
		slotKeys.put(11, "per-player-limit-checks");
		slotKeys.put(12, "ender-chest-block");
		slotKeys.put(14, "chest-leak-timer");
		slotKeys.put(15, "potion-effects");

		materialByKey.put("global-limit-checks", Material.REDSTONE);
		materialByKey.put("per-player-limit-checks", Material.PLAYER_HEAD);
		materialByKey.put("ender-chest-block", Material.ENDER_CHEST);
		materialByKey.put("chest-leak-timer", Material.CLOCK);
		materialByKey.put("potion-effects", Material.POTION);
	}

	public SystemsGUI(ItemCap plugin) {
		super(plugin);
	}

	@Override
	protected Inventory createInventory(Player player) {
		Inventory inv = Bukkit.createInventory(null, 27, ComponentUtil.comp(ChatColor.DARK_PURPLE + plugin.tr("gui.systems.title")));
		for (Map.Entry<Integer,String> e : slotKeys.entrySet()) {
			inv.setItem(e.getKey(), createSystemButton(e.getValue()));
		}
		inv.setItem(backSlot, createButton(Material.ARROW, ChatColor.YELLOW + plugin.tr("gui.systems.back")));
		return inv;
	}

	@Override
	public void handleClick(Player player, int slot) {
		if (slot == backSlot) {
			plugin.getGuiManager().openGUI(player, plugin.getAdminMenuGUI());
			return;
		}
		String key = slotKeys.get(slot);
		// Slots with no key, including 13 and empty ones, are ignored.
		if (key == null) return;
		boolean newState = !plugin.isSystemEnabled(key);
		plugin.setSystemEnabled(key, newState);
		// The menu is reopened so the button lore shows the new state.
		open(player);
	}

	private ItemStack createSystemButton(String key) {
		// Keys without an icon entry fall back to a lever.
		Material mat = materialByKey.getOrDefault(key, Material.LEVER);
		boolean enabled = plugin.isSystemEnabled(key);
		ItemStack item = new ItemStack(mat);
		ItemMeta meta = item.getItemMeta();
		if (meta != null) {
			meta.displayName(ComponentUtil.comp(ChatColor.YELLOW + plugin.tr("gui.systems." + key)));
			// Lore has three lines: the description, the current state and the toggle hint, each
			// run through colorize.
			meta.lore(List.of(
					colorize(plugin.tr("gui.systems.desc." + key)),
					colorize(enabled ? plugin.tr("gui.systems.lore-enabled") : plugin.tr("gui.systems.lore-disabled")),
					colorize(plugin.tr("gui.systems.lore-toggle"))
			));
			item.setItemMeta(meta);
		}
		return item;
	}

	private Component colorize(String text) {
		// Turns '&' color codes in translated text into section-sign codes before building the
		// component, so "&aOn" shows "On" in green.
		return ComponentUtil.comp(ChatColor.translateAlternateColorCodes('&', text));
	}

	private ItemStack createButton(Material m, String name) {
		ItemStack i = new ItemStack(m);
		ItemMeta meta = i.getItemMeta();
		if (meta != null) {
			meta.displayName(ComponentUtil.comp(name));
			i.setItemMeta(meta);
		}
		return i;
	}
}
