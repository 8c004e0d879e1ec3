// Stand-in for the Paper API's org.bukkit.enchantments.Enchantment: the enchantments ItemCap names.
package org.bukkit.enchantments;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public final class Enchantment implements Keyed {
    /**
     * Only two enchantments exist here, unlike Bukkit's full set.
     */
    public static final Enchantment INFINITY = new Enchantment("infinity");
    public static final Enchantment VANISHING_CURSE = new Enchantment("vanishing_curse");

    private final NamespacedKey key;

    private Enchantment(String key) { this.key = NamespacedKey.minecraft(key); }

    @Override public NamespacedKey getKey() { return key; }
    @Override public String toString() { return key.toString(); }
}
