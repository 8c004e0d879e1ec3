/*
 * Pairs a potion effect type with an amplifier.
 */
package me.ItemCap.Secundary;

import java.util.Locale;

import org.bukkit.potion.PotionEffectType;

public class PotionEffectSpec {
    private final PotionEffectType type;
    private final int amplifier;

    public PotionEffectSpec(PotionEffectType type, int amplifier) {
        this.type = type;
        this.amplifier = amplifier;
    }

    public PotionEffectType getType() {
        return type;
    }

    public int getAmplifier() {
        return amplifier;
    }

    @Override
    public String toString() {
        // Uses the key without its namespace, upper-cased with Locale.ROOT, plus the amplifier:
        // key speed with amplifier 1 gives "SPEED 1".
        return type.getKey().getKey().toUpperCase(Locale.ROOT) + " " + amplifier;
    }
}
