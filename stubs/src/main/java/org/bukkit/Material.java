// Stand-in for the Paper API's org.bukkit.Material: the items ItemCap names and a few ordinary ones.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, ANVIL, APPLE, ARROW, BARREL, BARRIER, BEACON, BLAZE_ROD, BONE, BOOK, BOW(1), BREAD, BUNDLE(1), CHEST,
    CLOCK, COAL, COBBLESTONE, COMPARATOR, COPPER_INGOT, CRAFTING_TABLE, DIAMOND, DIAMOND_BLOCK, DIAMOND_CHESTPLATE(1),
    DIAMOND_PICKAXE(1), DIAMOND_SWORD(1), DISPENSER, DROPPER, EGG(16), ELYTRA(1), EMERALD, EMERALD_BLOCK,
    ENCHANTED_BOOK(1), ENCHANTING_TABLE, ENDER_CHEST, ENDER_PEARL(16), FEATHER, FLINT, FURNACE, GOLD_INGOT,
    GOLDEN_APPLE, GRAY_STAINED_GLASS_PANE, GREEN_WOOL, HOPPER, IRON_BLOCK, IRON_INGOT, LAPIS_LAZULI, LEATHER, LEVER,
    LIGHT_GRAY_STAINED_GLASS_PANE, MELON, MUD, NAME_TAG, NETHER_STAR, NETHERITE_INGOT, NETHERITE_SWORD(1), NETHERRACK,
    OAK_LOG, OAK_PLANKS, OBSIDIAN, PAPER, PLAYER_HEAD, POTION(1), PRISMARINE, PUMPKIN, QUARTZ, RAW_IRON, RED_WOOL,
    REDSTONE, REPEATER, SAND, SANDSTONE, SEA_LANTERN, SHULKER_BOX(1), SLIME_BALL, SMITHING_TABLE, SNOW_BLOCK, SOUL_SAND,
    SPONGE, STICK, STONE, STRING, SUGAR, SUGAR_CANE, TERRACOTTA, TNT, TORCH, TOTEM_OF_UNDYING(1), TRIDENT(1), TUFF,
    WHEAT, WHITE_WOOL, YELLOW_WOOL;

    private final int maxStackSize;

    Material() { this(64); }
    Material(int maxStackSize) { this.maxStackSize = maxStackSize; }

    public int getMaxStackSize() { return maxStackSize; }

    public static Material matchMaterial(String name) {
        // Bukkit also collapses any run of whitespace and drops other non-word characters; this
        // stub only swaps single spaces for underscores.
        String n = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replace(' ', '_');
        try {
            return valueOf(n);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
