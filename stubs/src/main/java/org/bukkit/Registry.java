// Stand-in for the Paper API's org.bukkit.Registry: the effect registry, looked up by key.
package org.bukkit;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;
import org.bukkit.potion.PotionEffectType;

public interface Registry<T extends Keyed> extends Iterable<T> {
    Registry<PotionEffectType> EFFECT = new Listed<>(List.of(PotionEffectType.values()));

    T get(NamespacedKey key);

    Stream<T> stream();

    record Listed<T extends Keyed>(List<T> entries) implements Registry<T> {
        public T get(NamespacedKey key) {
            return entries.stream().filter(e -> e.getKey().equals(key)).findFirst().orElse(null);
        }
        public Stream<T> stream() { return entries.stream(); }
        public Iterator<T> iterator() { return entries.iterator(); }
    }
}
