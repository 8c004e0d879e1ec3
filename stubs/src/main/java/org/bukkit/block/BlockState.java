// Stand-in for the Paper API's org.bukkit.block.BlockState.
package org.bukkit.block;

import org.bukkit.Location;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
    public Location getLocation() { return block == null ? null : block.getLocation(); }
}
