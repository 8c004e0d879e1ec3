// Stand-in for the Paper API's org.bukkit.entity.LivingEntity: an entity with potion effects.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {
    private final Map<PotionEffectType, PotionEffect> effects = new HashMap<>();

    public LivingEntity(Location location) { super(location); }

    protected LivingEntity(Location location, UUID uuid) { super(location, uuid); }

    public boolean addPotionEffect(PotionEffect effect) {
        // Replaces any effect of that type outright, where Paper keeps a stronger one in place.
        effects.put(effect.getType(), effect);
        return true;
    }

    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
}
