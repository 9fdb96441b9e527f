// Stand-in for Paper API 1.20.4's org.bukkit.scheduler.BukkitTask (an interface in Paper).
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {

    private final Plugin owner;
    final Runnable task;
    final long period;
    long nextRun;

    BukkitTask(Plugin owner, Runnable task, long nextRun, long period) {
        this.owner = owner;
        this.task = task;
        this.nextRun = nextRun;
        this.period = period;
    }

    public Plugin getOwner() {
        return owner;
    }
}
