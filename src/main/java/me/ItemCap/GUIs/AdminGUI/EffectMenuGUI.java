/*
 * Shows potion effect types from the registry as icons for one material, marks which are already
 * applied, and toggles them on click. open stores the material and a snapshot of its effects, and
 * both createInventory and handleClick read those fields. An icon is matched to an applied effect
 * by comparing its plain display name with the effect key, ignoring case. Clicking an unapplied
 * effect closes the menu and starts a chat prompt to add it. Clicking an applied effect removes
 * it, saves, refreshes the snapshot and rebuilds the menu.
 */
package me.ItemCap.GUIs.AdminGUI;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import me.ItemCap.ItemCap;
import me.ItemCap.GUIs.AbstractGUI;
import me.ItemCap.Secundary.ComponentUtil;
import me.ItemCap.Secundary.PotionEffectSpec;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Registry;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;

public class EffectMenuGUI extends AbstractGUI {

    /**
     * Set only by open(player, material), so that overload must run before the menu is built or
     * clicked.
     */
    private Material material;
    private List<PotionEffectSpec> effects;

    public EffectMenuGUI(ItemCap plugin) {
        super(plugin);
    }

    public void open(Player player, Material material) {
        this.material = material;
        // This snapshot goes stale after edits; handleClick reloads it after a removal.
        this.effects = plugin.getEffects(material);
        super.open(player);
    }

    @Override
    protected Inventory createInventory(Player player) {
        Inventory inventory = Bukkit.createInventory(
                null,
                54,
                ComponentUtil.comp(ChatColor.DARK_PURPLE + plugin.tr("gui.effects.title") + material.name())
        );

        // Sorting by key, ignoring case, keeps each effect in the same slot every time the menu is
        // built.
        List<PotionEffectType> types = Registry.EFFECT.stream()
                .filter(Objects::nonNull)
                .sorted((a, b) -> a.getKey().getKey().compareToIgnoreCase(b.getKey().getKey()))
                .toList();

        int slot = 0;
        for (PotionEffectType type : types) {
            // A key such as "speed" becomes "SPEED", which serves as the icon name, the PotionType
            // lookup and the click match.
            String effectName = type.getKey().getKey().toUpperCase(Locale.ROOT);
            // Null means the effect is not applied to this material, which picks the red lore.
            PotionEffectSpec chosen = effects.stream()
                    .filter(spec -> spec.getType().getKey().getKey().equalsIgnoreCase(effectName))
                    .findFirst()
                    .orElse(null);

            ItemStack item;
            try {
                // valueOf throws IllegalArgumentException when no PotionType has exactly this
                // name, and the catch then builds a paper icon instead.
                PotionType pt = PotionType.valueOf(effectName.toUpperCase(Locale.ROOT));
                item = new ItemStack(Material.POTION);
                // The cast holds because the stack was just made as a POTION.
                PotionMeta meta = (PotionMeta) item.getItemMeta();
                meta.setBasePotionType(pt);
                meta.displayName(ComponentUtil.comp(ChatColor.YELLOW + effectName));
                meta.lore(ComponentUtil.compLore(createLore(chosen)));
                if (chosen != null) meta.addItemFlags(ItemFlag.HIDE_ADDITIONAL_TOOLTIP);
                item.setItemMeta(meta);
            } catch (IllegalArgumentException ex) {
                item = new ItemStack(Material.PAPER);
                ItemMeta meta = item.getItemMeta();
                meta.displayName(ComponentUtil.comp(ChatColor.YELLOW + effectName));
                meta.lore(ComponentUtil.compLore(createLore(chosen)));
                item.setItemMeta(meta);
            }

            // Only the first 54 sorted types get a slot; any beyond that are not shown.
            if (slot < 54) {
                inventory.setItem(slot++, item);
            }
        }

        // Set after the loop, so slot 49 always ends up holding the back button.
        inventory.setItem(49, createBackButton());
        return inventory;
    }

    private List<String> createLore(PotionEffectSpec spec) {
        if (spec == null) {
            return Arrays.asList(
                    ChatColor.RED + plugin.tr("gui.effects.not-applied"),
                    ChatColor.GRAY + plugin.tr("gui.effects.apply")
            );
        } else {
            return Arrays.asList(
                    ChatColor.GREEN + plugin.tr("gui.effects.applied"),
                    ChatColor.GRAY + plugin.tr("gui.effects.remove")
            );
        }
    }

    /**
     * Slot 49 is checked first, so it always means "back" whatever the loop put there.
     */
    @Override
    public void handleClick(Player player, int slot) {
        if (slot == 49) {
            plugin.getItemSettingsGUI().open(player, material);
            return;
        }
        ItemStack item = player.getOpenInventory().getTopInventory().getItem(slot);
        // Empty slots and items without meta are ignored.
        if (item == null || !item.hasItemMeta()) return;
        // Yields the uppercase name set at build time, e.g. "SPEED", which equalsIgnoreCase
        // matches against the key "speed".
        String name = ComponentUtil.plain(item.getItemMeta().displayName());
        PotionEffectSpec chosen = effects.stream()
                .filter(spec -> spec.getType().getKey().getKey().equalsIgnoreCase(name))
                .findFirst()
                .orElse(null);
        if (chosen == null) {
            // The inventory is closed so the player can type the effect settings in chat.
            player.closeInventory();
            plugin.startChatEdit(player, material, "add-effect", name);
        } else {
            plugin.removeEffect(material, name);
            // Saves the material again with its current limit and its effect list after the
            // removal.
            plugin.setItemLimit(material, plugin.getLimit(material), plugin.getEffects(material));
            // Refreshed so the rebuilt menu shows the removed effect as not applied.
            this.effects = plugin.getEffects(material);
            player.sendMessage(ChatColor.GREEN + plugin.tr("messages.effect-removed") + material.name());
            super.open(player);
        }
    }

    private ItemStack createBackButton() {
        ItemStack item = new ItemStack(Material.ARROW);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(ComponentUtil.comp(ChatColor.YELLOW + plugin.tr("gui.common.back")));
            item.setItemMeta(meta);
        }
        return item;
    }
}
