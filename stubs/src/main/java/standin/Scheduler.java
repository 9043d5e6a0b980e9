/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Runs plugin tasks on server ticks, only when ticks advance. */
public final class Scheduler implements BukkitScheduler {
    private final class Task implements BukkitTask {
        final Plugin plugin; final Runnable work; final long period; long due; boolean cancelled;
        Task(Plugin plugin, Runnable work, long delay, long period) {
            this.plugin = plugin; this.work = work; this.period = period; this.due = now + Math.max(1, delay);
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long now;

    private BukkitTask add(Plugin plugin, Runnable work, long delay, long period) {
        Task task = new Task(plugin, work, delay, period);
        tasks.add(task);
        return task;
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return add(plugin, task, 1, -1); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(plugin, task, delay, -1); }
    /**
     * Any period below 1 becomes a repeat every tick here, so -1 still repeats; Paper's scheduler
     * treats 0 as 1 but a negative period as a task that runs once.
     */
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return add(plugin, task, delay, Math.max(1, period)); }

    void tick(long tick) {
        now = tick;
        for (Task task : List.copyOf(tasks)) {
            if (task.cancelled || task.due > tick) continue;
            try {
                task.work.run();
            } catch (RuntimeException error) {
                task.plugin.getLogger().log(Level.WARNING, "A scheduled task of " + task.plugin.getName() + " failed", error);
            }
            if (task.period > 0) task.due = tick + task.period; else task.cancelled = true;
        }
        tasks.removeIf(t -> t.cancelled);
    }

    void cancel(Plugin plugin) { tasks.forEach(t -> { if (t.plugin == plugin) t.cancelled = true; }); tasks.removeIf(t -> t.cancelled); }
}
