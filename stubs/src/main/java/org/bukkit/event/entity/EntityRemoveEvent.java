// Stand-in for Paper's org.bukkit.event.entity.EntityRemoveEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityRemoveEvent extends EntityEvent {
    public enum Cause { DEATH, DESPAWN, DROP, EXPLODE, HIT, MERGE, CHANGED_DIMENSION, OUT_OF_WORLD, PICKUP, PLUGIN, UNLOAD, DISCARD }

    private final Cause cause;

    public EntityRemoveEvent(Entity entity, Cause cause) {
        super(entity);
        this.cause = cause;
    }

    public Cause getCause() { return cause; }
}
