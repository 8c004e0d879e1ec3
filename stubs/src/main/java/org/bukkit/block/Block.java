// Stand-in for the Paper API's org.bukkit.block.Block: one position of a world with a type and a state.
package org.bukkit.block;

import java.util.List;
import java.util.Objects;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;

public class Block {
    private final World world;
    private final int x, y, z;
    private Material type = Material.AIR;
    private BlockState state = new BlockState(this);

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Material getType() { return type; }
    /**
     * Gives the same live state on each call, unlike Paper, which returns a new snapshot.
     */
    public BlockState getState() { return state; }

    public void setType(Material type) {
        this.type = type;
        this.state = switch (type) {
            case CHEST -> new Container(this, InventoryType.CHEST);
            case BARREL -> new Container(this, InventoryType.BARREL);
            case HOPPER -> new Container(this, InventoryType.HOPPER);
            case DISPENSER -> new Container(this, InventoryType.DISPENSER);
            case DROPPER -> new Container(this, InventoryType.DROPPER);
            case FURNACE -> new Container(this, InventoryType.FURNACE);
            case SHULKER_BOX -> new ShulkerBox(this);
            default -> new BlockState(this);
        };
        // a chest set beside a chest at x - 1 joins it into a large chest, that one being the left side
        if (type == Material.CHEST && world.getBlockAt(x - 1, y, z).getType() == Material.CHEST)
            new DoubleChest((Container) world.getBlockAt(x - 1, y, z).getState(), (Container) state);
    }

    public List<ItemStack> getDrops() {
        // One stack of the block's own type whatever the tool, unlike Paper, where stone gives
        // cobblestone.
        return type == Material.AIR ? List.of() : List.of(new ItemStack(type));
    }

    @Override public boolean equals(Object o) {
        return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z;
    }
    @Override public int hashCode() { return Objects.hash(world, x, y, z); }
}
