// Stand-in for Paper API 1.20.4's org.bukkit.scheduler.BukkitScheduler (an interface in Paper):
// the stand-in server calls tick() once a tick and it runs the tasks that are due.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new CopyOnWriteArrayList<>();
    private long currentTick;

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(plugin, task, currentTick + Math.max(1, delay), Math.max(1, period));
        tasks.add(scheduled);
        return scheduled;
    }

    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> task.getOwner() == plugin);
    }

    /** Advances one tick and runs every task that is due. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : tasks) {
            if (task.nextRun <= currentTick) {
                task.nextRun = currentTick + task.period;
                task.task.run();
            }
        }
    }
}
