/*
 * Handles the ItemCap command by switching on the first argument and sending the sender a message
 * for every branch. Most text is fetched from the plugin's translation lookup by key and colored
 * before sending, with placeholders such as %item% replaced in place. Each subcommand checks its
 * own permission before doing anything. Reload, reset, set and tag pass their parsed arguments to
 * methods on the shared plugin instance, and check and menu open GUIs for players. Because every
 * path returns true, the server never prints the command's registered usage text.
 */
package me.ItemCap.Commands;

import java.util.ArrayList;
import java.util.List;

import me.ItemCap.ItemCap;
import me.ItemCap.Secundary.PotionEffectSpec;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

public class ItemCapCommand implements CommandExecutor {

    private final ItemCap plugin;

    public ItemCapCommand(ItemCap plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // The subcommand is matched case-insensitively, so "RESET" and "reset" both land in the
        // same branch; an unknown word falls through to the help text.
        switch (args[0].toLowerCase()) {

            case "help" -> sendHelp(sender);

            case "reload" -> {

                if (!sender.hasPermission("ItemCap.reload"))
                    return deny(sender);

                // Players must confirm the reload in a GUI, and the reload runs later from the
                // confirm callback. Console and other non-player senders reload at once, with no
                // confirmation.
                if (sender instanceof Player player) {

                    plugin.getConfirmGUI().open(
                            player,
                            "Reload Config?",
                            () -> plugin.reloadPlugin(player)
                    );

                } else {

                    plugin.reloadPlugin(sender);
                }
            }

            case "version" -> {

                if (!sender.hasPermission("ItemCap.version"))
                    return deny(sender);

                // The %version% placeholder is filled from the plugin's descriptor version.
                sender.sendMessage(ChatColor.GOLD + "ItemCap " + plugin.tr("commands.version").replace("%version%", plugin.getDescription().getVersion()));
            }

            case "check" -> {
                if (sender instanceof Player player) {
                    plugin.getLimiterGUI().open(player, 0);
                } else {
                    sender.sendMessage(ChatColor.RED + plugin.tr("commands.only-players"));
                }
            }

            case "menu" -> {
                if (sender instanceof Player player) {
                    if (player.hasPermission("ItemCap.admin")) {
                        plugin.getGuiManager().openGUI(player, plugin.getAdminMenuGUI());
                    } else {
                        sender.sendMessage(ChatColor.RED + plugin.tr("commands.admin-menu-no-permission"));
                    }
                } else {
                    sender.sendMessage(ChatColor.RED + plugin.tr("commands.only-players"));
                }
            }

            case "reset" -> {

                if (!sender.hasPermission("ItemCap.reset"))
                    return deny(sender);

                // Exactly two arguments are required; "/ic reset" alone or with extra words shows
                // help instead of resetting.
                if (args.length == 2) {

                    if (args[1].equalsIgnoreCase("all")) {

                        plugin.resetAllCraftCounts();
                        // Leaked coordinates are cleared on both reset paths, so resetting even
                        // one item also wipes the coordinates for all items.
                        plugin.clearAllLeakedCoords();

                        sender.sendMessage(ChatColor.YELLOW + plugin.tr("commands.reset-all"));

                    } else {

                        Material material = Material.matchMaterial(args[1]);

                        // The item must both resolve to a Material and already be limited; an
                        // unknown name and a name that is known but unlimited get the same error.
                        if (material == null || !plugin.isItemLimited(material)) {
                            sender.sendMessage(ChatColor.RED + plugin.tr("commands.invalid-item"));
                        } else {

                            plugin.resetCraftCount(material);
                            plugin.clearAllLeakedCoords();

                            sender.sendMessage(ChatColor.YELLOW + plugin.tr("commands.reset-item").replace("%item%", material.name()));
                        }

                    }

                } else {
                    sendHelp(sender);
                }

            }

            case "set" -> {

                if (!sender.hasPermission("ItemCap.set"))
                    return deny(sender);

                // Item and amount are required; effect name and amplifier are optional and are
                // only read together once five arguments are present.
                if (args.length < 3) {
                    sendHelp(sender);
                    return true;
                }

                Material material = Material.matchMaterial(args[1]);

                int amount;

                try {
                    amount = Integer.parseInt(args[2]);
                } catch (NumberFormatException e) {
                    sender.sendMessage(ChatColor.RED + plugin.tr("commands.amount-not-number"));
                    return true;
                }

                // Zero is accepted as a limit, so only negative amounts are rejected here; the
                // amount is parsed before the material check, so a bad number is reported first.
                if (material == null || amount < 0) {
                    sender.sendMessage(ChatColor.RED + plugin.tr("commands.invalid-item-or-amount"));
                    return true;
                }

                // At most one effect can be given per command, so this list holds zero or one
                // entry when it is stored.
                List<PotionEffectSpec> effects = new ArrayList<>();

                if (args.length >= 5) {

                    String effectName = args[3];

                    int amplifier;

                    try {
                        amplifier = Integer.parseInt(args[4]);
                    } catch (NumberFormatException e) {
                        sender.sendMessage(ChatColor.RED + plugin.tr("commands.amplifier-not-number"));
                        return true;
                    }

                    // The effect name is lowercased and looked up in the minecraft namespace, so
                    // "SPEED" resolves through the key minecraft:speed.
                    PotionEffectType type = Registry.EFFECT.get(
                            NamespacedKey.minecraft(effectName.toLowerCase())
                    );

                    if (type != null) {

                        // The typed amplifier is remapped before it is stored: -1 becomes
                        // Integer.MAX_VALUE, 0 becomes -1, and any other value such as 2 is kept
                        // as 2. The confirmation message still shows the typed value from args[4].
                        if (amplifier == -1) amplifier = Integer.MAX_VALUE;
                        else if (amplifier == 0) amplifier = -1;

                        if (amplifier != 0) {

                            effects.add(new PotionEffectSpec(type, amplifier));

                            sender.sendMessage(ChatColor.GREEN + plugin.tr("commands.effect-added")
                                    .replace("%effect%", type.getKey().getKey().toUpperCase())
                                    .replace("%amp%", args[4])
                                    .replace("%item%", material.name()));

                        }

                    } else {

                        // An unknown effect is only reported; the limit is still set below with an
                        // empty effect list.
                        sender.sendMessage(ChatColor.RED + plugin.tr("commands.invalid-effect")
                                .replace("%effect%", effectName));
                    }

                } else {

                    sender.sendMessage(ChatColor.YELLOW + plugin.tr("commands.no-effect-set"));
                }

                // The limit is stored even when no effect was given or the effect was invalid.
                plugin.setItemLimit(material, amount, effects);

                sender.sendMessage(ChatColor.GREEN + plugin.tr("commands.limit-set")
                        .replace("%item%", material.name())
                        .replace("%amount%", String.valueOf(amount)));
            }

            // ── /ic tag <player> <item> [amount] ────────────────────────────
            // Manually tags items of an online player as limited.
            // Amount defaults to 1.
            case "tag" -> {
                if (!sender.hasPermission("ItemCap.tag")) return deny(sender);

                if (args.length < 3) {
                    sender.sendMessage(ChatColor.RED + "Usage: /ic tag <player> <item> [amount]");
                    return true;
                }

                // Only online players can be tagged, since the name is looked up among connected
                // players.
                Player tagTarget = Bukkit.getPlayer(args[1]);
                if (tagTarget == null) {
                    sender.sendMessage(ChatColor.RED + "Player not found or offline.");
                    return true;
                }

                Material tagItem = Material.matchMaterial(args[2]);
                if (tagItem == null) {
                    sender.sendMessage(ChatColor.RED + "Invalid item.");
                    return true;
                }

                // With no fourth argument one item is tagged; the parsed amount is passed on
                // without further range checks here.
                int tagAmount = 1;
                if (args.length >= 4) {
                    try {
                        tagAmount = Integer.parseInt(args[3]);
                    } catch (NumberFormatException e) {
                        sender.sendMessage(ChatColor.RED + "Amount must be a number.");
                        return true;
                    }
                }

                plugin.tagPlayerItems(sender, tagTarget, tagItem, tagAmount);
            }

            default -> sendHelp(sender);
        }

        return true;
    }

    /**
     * Returns true so callers can write "return deny(sender)" and end the command as handled after
     * the message.
     */
    private boolean deny(CommandSender sender) {
        sender.sendMessage(ChatColor.RED + plugin.tr("commands.no-permission"));
        return true;
    }

    /**
     * The help lines are built from the literal command syntax plus translated descriptions,
     * except the tag line, which is fixed English text.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "=== ItemCap " + plugin.tr("commands.help-title") + "===");
        sender.sendMessage(ChatColor.YELLOW + "/ic reload - " + plugin.tr("commands.help-reload"));
        sender.sendMessage(ChatColor.YELLOW + "/ic check - " + plugin.tr("commands.help-check"));
        sender.sendMessage(ChatColor.YELLOW + "/ic reset <item|all> - " + plugin.tr("commands.help-reset"));
        sender.sendMessage(ChatColor.YELLOW + "/ic set " + plugin.tr("commands.help-set"));
        sender.sendMessage(ChatColor.YELLOW + "/ic menu - " + plugin.tr("commands.help-menu"));
        sender.sendMessage(ChatColor.YELLOW + "/ic tag <player> <item> [amount] - manually tag an untagged item as limited");
    }
}
