/*
 * Holds per-item settings fixed in the constructor: the blockEnder flag, a chest timer in
 * milliseconds, slot, page, per-player limit and potion effects, with no range checks.
 */
package me.ItemCap.Secundary;

import java.util.ArrayList;
import java.util.List;

public final class ItemOptions {

    private final boolean blockEnder;
    private final long chestTimerMillis;
    private final int slot;
    private final int page;
    private final List<PotionEffectSpec> effects;
    private final int perPlayerLimit;

    /**
     * perPlayerLimit comes before effects here, unlike the field order, so callers must match this
     * order.
     */
    public ItemOptions(boolean blockEnder,
                       long chestTimerMillis,
                       int slot,
                       int page,
                       int perPlayerLimit,
                       List<PotionEffectSpec> effects) {

        this.blockEnder = blockEnder;
        this.chestTimerMillis = chestTimerMillis;
        this.slot = slot;
        this.page = page;
        this.perPlayerLimit = perPlayerLimit;
        // Null becomes an empty list so getEffects never returns null; a non-null list is kept by
        // reference, so later changes to it show here.
        this.effects = (effects == null) ? new ArrayList<>() : effects;
    }

    public boolean isBlockEnder() {
        return blockEnder;
    }

    public long getChestTimerMillis() {
        return chestTimerMillis;
    }

    public int getSlot() {
        return slot;
    }

    public int getPage() {
        return page;
    }

    public int getPerPlayerLimit() {
        return perPlayerLimit;
    }

    public List<PotionEffectSpec> getEffects() {
        return effects;
    }
}
