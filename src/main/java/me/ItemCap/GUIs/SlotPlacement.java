/*
 * Pairs a material with a slot and page number, all fixed at construction and only read back
 * through getters.
 */
package me.ItemCap.GUIs;

import org.bukkit.Material;

public class SlotPlacement {
    private final Material material;
    private final int slot;
    private final int page;

    public SlotPlacement(Material material, int slot, int page) {
        this.material = material;
        this.slot = slot;
        this.page = page;
    }

    public Material getMaterial() {
        return material;
    }

    public int getSlot() {
        return slot;
    }

    public int getPage() {
        return page;
    }
}
