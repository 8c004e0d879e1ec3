// Stand-in for the Paper API's org.bukkit.Chunk: a 16x16 column of a world.
package org.bukkit;

public record Chunk(World world, int x, int z) {
    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getZ() { return z; }
}
