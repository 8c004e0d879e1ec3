// Stand-in for the Paper API's org.bukkit.World: blocks by position and the entities in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final Map<List<Integer>, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), k -> new Block(this, x, y, z));
    }

    public Block getBlockAt(Location loc) { return getBlockAt(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ()); }

    public <T extends Entity> List<T> getEntitiesByClass(Class<T> cls) {
        return entities.stream().filter(cls::isInstance).map(cls::cast).toList();
    }

    /**
     * Puts the item exactly at loc, while Bukkit's dropItemNaturally offsets the drop by a small
     * random amount.
     */
    public Item dropItemNaturally(Location loc, ItemStack item) {
        Item entity = new Item(loc, item);
        entities.add(entity);
        return entity;
    }

    public <T extends Entity> T spawn(Location loc, Class<T> cls) {
        try {
            T entity = cls.getConstructor(Location.class).newInstance(loc);
            entities.add(entity);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + cls.getSimpleName(), e);
        }
    }

    public void removeEntity(Entity entity) { entities.remove(entity); }
}
