// Stand-in for the Paper API's org.bukkit.potion.PotionType: some base potions.
package org.bukkit.potion;

public enum PotionType {
    WATER, SWIFTNESS, STRENGTH, REGENERATION, FIRE_RESISTANCE, NIGHT_VISION, INVISIBILITY
}
