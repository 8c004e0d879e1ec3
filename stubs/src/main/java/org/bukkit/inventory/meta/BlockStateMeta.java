// Stand-in for the Paper API's org.bukkit.inventory.meta.BlockStateMeta: a shulker box item's block state and contents.
package org.bukkit.inventory.meta;

import java.util.Arrays;
import org.bukkit.block.BlockState;
import org.bukkit.block.ShulkerBox;

public class BlockStateMeta extends ItemMeta {
    private ShulkerBox state;

    public BlockStateMeta(ShulkerBox state) { this.state = state; }

    /**
     * Returns the live state; Bukkit gives a snapshot that setBlockState must write back.
     */
    public BlockState getBlockState() { return state; }

    @Override public BlockStateMeta clone() {
        BlockStateMeta copy = (BlockStateMeta) super.clone();
        copy.state = state.copy();
        return copy;
    }

    @Override public boolean equals(Object o) {
        return super.equals(o) && Arrays.equals(((BlockStateMeta) o).state.getInventory().getContents(), state.getInventory().getContents());
    }
    @Override public int hashCode() { return super.hashCode(); }
}
