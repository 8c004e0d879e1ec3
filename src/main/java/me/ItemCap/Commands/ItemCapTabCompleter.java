/*
 * Supplies tab completions for the ItemCap command based on how many arguments have been typed so
 * far. Only the first argument is filtered by the typed prefix. Later positions return fixed or
 * generated lists that depend on whether the first argument is set, reset or tag. Any other
 * position or subcommand gets an empty list.
 */
package me.ItemCap.Commands;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.ItemCap.ItemCap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Registry;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

public class ItemCapTabCompleter implements TabCompleter {

    private final ItemCap plugin;

    /**
     * These names must match the subcommand cases handled by the command executor for the
     * suggestions to be useful.
     */
    private static final List<String> SUB_COMMANDS = List.of(
            "reload", "check", "reset", "set", "tag", "help", "version", "menu"
    );

    public ItemCapTabCompleter(ItemCap plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {

        List<String> completions = new ArrayList<>();

        // args.length is the position currently being typed; for "/ic set diam" it is 2, so the
        // material list is offered.
        switch (args.length) {

            // Nivel 1: Subcomandos
            case 1 -> {
                // The typed text is lowercased before the prefix test, so "RE" suggests both
                // reload and reset.
                SUB_COMMANDS.stream()
                        .filter(cmd -> cmd.startsWith(args[0].toLowerCase()))
                        .forEach(completions::add);
            }

            // Nivel 2: Opciones del subcomando
            case 2 -> {

                if (args[0].equalsIgnoreCase("reset") || args[0].equalsIgnoreCase("set")) {
                    completions.add("all");
                    // Every Material constant is listed in lowercase, which Material.matchMaterial
                    // in the command accepts.
                    for (Material material : Material.values()) {
                        completions.add(material.name().toLowerCase(Locale.ROOT));
                    }
                } else if (args[0].equalsIgnoreCase("tag")) {
                    // arg1 = nombre del jugador
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        completions.add(p.getName());
                    }
                }
            }

            // Nivel 3: Cantidad o ítem
            case 3 -> {
                if (args[0].equalsIgnoreCase("set")) {
                    completions.add("1");
                    completions.add("3");
                    completions.add("10");
                } else if (args[0].equalsIgnoreCase("tag")) {
                    // arg2 = item a taggear
                    for (Material material : plugin.getLimitedItems()) {
                        completions.add(material.name().toLowerCase(Locale.ROOT));
                    }
                }
            }

            // Nivel 4: Tipo de efecto de poción o cantidad
            case 4 -> {
                if (args[0].equalsIgnoreCase("set")) {
                    // Effect keys are offered in lowercase without a namespace, matching how the
                    // command lowercases the name and looks it up in the minecraft namespace.
                    for (PotionEffectType type : Registry.EFFECT) {
                        if (type != null) {
                            completions.add(type.getKey().getKey().toLowerCase(Locale.ROOT));
                        }
                    }
                } else if (args[0].equalsIgnoreCase("tag")) {
                    // arg3 = cantidad
                    completions.add("1"); completions.add("2"); completions.add("3");
                    completions.add("5"); completions.add("10");
                }
            }

            // Nivel 5: Amplifier
            case 5 -> {
                if (args[0].equalsIgnoreCase("set")) {
                    // These are the raw values the command reads; 0 is stored as -1 when the
                    // effect is saved.
                    completions.add("0");
                    completions.add("1");
                    completions.add("2");
                    completions.add("3");
                }
            }
        }

        // An empty list means no suggestions are shown for positions or subcommands that have no
        // case here.
        return completions;
    }
}
