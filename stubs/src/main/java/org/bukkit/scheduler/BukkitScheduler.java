// Stand-in for Bukkit's BukkitScheduler: tasks run on the server's thread as it ticks, each tick 50 ms;
// asynchronous tasks run, one after another, on a thread of their own.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private final ExecutorService async = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Scheduler async");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1, delay), Math.max(1, period));
        tasks.add(scheduled);
        return scheduled;
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        BukkitTask scheduled = new BukkitTask(task, currentTick, 0);
        async.execute(() -> {
            if (!scheduled.cancelled) task.run();
        });
        return scheduled;
    }

    /** Runs one tick: waits out its 50 ms, then runs the tasks that are due. */
    public void tick() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.nextTick > currentTick) continue;
            task.nextTick += task.period;
            try {
                task.task.run();
            } catch (RuntimeException e) {
                Bukkit.getLogger().severe("Task generated an exception: " + e);
                e.printStackTrace();
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }

    /** Waits until the asynchronous tasks given so far have ended. */
    public void awaitAsync() {
        try {
            async.submit(() -> { }).get();
        } catch (InterruptedException | ExecutionException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void shutdown() {
        async.shutdownNow();
    }
}
