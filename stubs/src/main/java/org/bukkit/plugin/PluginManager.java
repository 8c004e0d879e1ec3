// Stand-in for the Paper API's org.bukkit.plugin.PluginManager: finds @EventHandler methods and calls them by priority.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.SmithItemEvent;

public class PluginManager {
    private record Registered(Plugin plugin, Listener listener, Method method, EventHandler handler) {}

    private final Map<Class<?>, List<Registered>> handlers = new HashMap<>();

    // an event reaches the handlers of the class that holds its handler list
    private static Class<?> listOwner(Class<?> type) {
        if (type == CraftItemEvent.class || type == SmithItemEvent.class) return InventoryClickEvent.class;
        return type == PlayerDeathEvent.class ? EntityDeathEvent.class : type;
    }

    /**
     * Registers even for a plug-in that is not enabled; Bukkit throws IllegalPluginAccessException
     * then.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                EventHandler eh = m.getAnnotation(EventHandler.class);
                if (eh == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
                m.setAccessible(true);
                List<Registered> list = handlers.computeIfAbsent(listOwner(m.getParameterTypes()[0]), k -> new ArrayList<>());
                list.add(new Registered(plugin, listener, m, eh));
                list.sort(Comparator.comparing(r -> r.handler().priority()));
            }
        }
    }

    /**
     * No thread check: Bukkit throws IllegalStateException for a synchronous event called off the
     * main thread.
     */
    public void callEvent(Event event) {
        List<Registered> list = handlers.getOrDefault(listOwner(event.getClass()), List.of());
        for (Registered r : new ArrayList<>(list)) {
            if (!r.method().getParameterTypes()[0].isInstance(event)) continue;
            if (r.handler().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                r.method().invoke(r.listener(), event);
            } catch (InvocationTargetException e) {
                Bukkit.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName()
                        + " to " + r.plugin().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void unregisterAll(Listener listener) {
        handlers.values().forEach(list -> list.removeIf(r -> r.listener() == listener));
    }

    public void unregisterAll(Plugin plugin) {
        handlers.values().forEach(list -> list.removeIf(r -> r.plugin() == plugin));
    }
}
