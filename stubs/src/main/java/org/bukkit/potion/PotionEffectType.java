// Stand-in for the Paper API's org.bukkit.potion.PotionEffectType: a handful of effects, keyed as in the game.
package org.bukkit.potion;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public final class PotionEffectType implements Keyed {
    public static final PotionEffectType SPEED = new PotionEffectType("speed");
    public static final PotionEffectType HASTE = new PotionEffectType("haste");
    public static final PotionEffectType STRENGTH = new PotionEffectType("strength");
    public static final PotionEffectType REGENERATION = new PotionEffectType("regeneration");
    public static final PotionEffectType RESISTANCE = new PotionEffectType("resistance");
    public static final PotionEffectType FIRE_RESISTANCE = new PotionEffectType("fire_resistance");
    public static final PotionEffectType NIGHT_VISION = new PotionEffectType("night_vision");
    public static final PotionEffectType INVISIBILITY = new PotionEffectType("invisibility");

    private final NamespacedKey key;

    private PotionEffectType(String key) { this.key = NamespacedKey.minecraft(key); }

    /**
     * Only these eight types exist here; the game defines many more, so this array is far shorter
     * than Bukkit's.
     */
    public static PotionEffectType[] values() {
        return new PotionEffectType[] {SPEED, HASTE, STRENGTH, REGENERATION, RESISTANCE, FIRE_RESISTANCE, NIGHT_VISION, INVISIBILITY};
    }

    @Override public NamespacedKey getKey() { return key; }
    @Override public String toString() { return key.toString(); }
}
