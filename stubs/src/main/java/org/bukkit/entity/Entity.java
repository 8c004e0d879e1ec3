// Stand-in for the Paper API's org.bukkit.entity.Entity.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private final UUID uuid;
    private final Location location;
    private final long spawnTick = Bukkit.getScheduler().getCurrentTick();
    private boolean dead;

    public Entity(Location location) { this(location, UUID.randomUUID()); }

    protected Entity(Location location, UUID uuid) {
        this.location = location;
        this.uuid = uuid;
    }

    public UUID getUniqueId() { return uuid; }
    public Location getLocation() { return location; }
    public World getWorld() { return location.getWorld(); }
    public boolean isDead() { return dead; }
    public int getTicksLived() { return (int) (Bukkit.getScheduler().getCurrentTick() - spawnTick); }

    public void remove() {
        dead = true;
        getWorld().removeEntity(this);
    }
}
