// Stand-in for the Paper API's org.bukkit.scheduler.BukkitScheduler: tasks run on the ticks the host advances.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private static final class Task implements BukkitTask {
        final Plugin plugin;
        final Runnable runnable;
        final long period;
        long nextRun;
        volatile boolean cancelled;

        Task(Plugin plugin, Runnable runnable, long nextRun, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        public void cancel() { cancelled = true; }
        public boolean isCancelled() { return cancelled; }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public synchronized long getCurrentTick() { return currentTick; }

    private synchronized BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(plugin, runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 1, -1); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, -1); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A negative period is raised to 1 here, so the task repeats every tick, where Paper
        // treats it as run-once.
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable runnable) {
        Task task = new Task(plugin, runnable, -1, -1);
        Thread thread = new Thread(() -> {
            if (!task.cancelled) runnable.run();
        }, plugin.getName() + " async task");
        thread.setDaemon(true);
        thread.start();
        return task;
    }

    public synchronized void cancelTasks(Plugin plugin) {
        tasks.removeIf(t -> {
            if (t.plugin == plugin) t.cancel();
            return t.plugin == plugin;
        });
    }

    // host side: advance one tick and run what is due
    public void tick() {
        List<Task> due;
        synchronized (this) {
            currentTick++;
            tasks.removeIf(Task::isCancelled);
            due = tasks.stream().filter(t -> t.nextRun <= currentTick).toList();
        }
        for (Task t : due) {
            if (t.cancelled) continue;
            try {
                t.runnable.run();
            } catch (RuntimeException e) {
                Bukkit.getLogger().log(Level.SEVERE, "Task of " + t.plugin.getName() + " failed", e);
            }
            synchronized (this) {
                if (t.period > 0) t.nextRun += t.period;
                else tasks.remove(t);
            }
        }
    }
}
