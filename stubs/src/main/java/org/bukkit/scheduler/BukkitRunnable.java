// Stand-in for the Paper API's org.bukkit.scheduler.BukkitRunnable.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public BukkitTask runTaskLater(Plugin plugin, long delay) {
        task = Bukkit.getScheduler().runTaskLater(plugin, this, delay);
        return task;
    }

    /**
     * Does nothing if unscheduled; Bukkit throws IllegalStateException.
     */
    public void cancel() {
        if (task != null) task.cancel();
    }
}
