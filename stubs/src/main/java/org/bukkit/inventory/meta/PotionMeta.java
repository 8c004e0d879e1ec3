// Stand-in for the Paper API's org.bukkit.inventory.meta.PotionMeta.
package org.bukkit.inventory.meta;

import java.util.Objects;
import org.bukkit.potion.PotionType;

public class PotionMeta extends ItemMeta {
    private PotionType basePotionType;

    public void setBasePotionType(PotionType type) { this.basePotionType = type; }

    @Override public boolean equals(Object o) {
        return super.equals(o) && ((PotionMeta) o).basePotionType == basePotionType;
    }
    @Override public int hashCode() { return Objects.hash(super.hashCode(), basePotionType); }
}
