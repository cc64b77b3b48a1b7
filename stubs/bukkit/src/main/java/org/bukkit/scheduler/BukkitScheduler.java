/*
 * Stand-in for Bukkit's scheduler: tasks run when the server ticks; asynchronous ones too.
 */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler
{
    class Task
    {
        Runnable runnable;
        long next;
        long period;
    }

    Map<Integer, Task> tasks = new LinkedHashMap<>();
    long now;
    int lastId;

    int schedule(Runnable runnable, long delay, long period)
    {
        Task task = new Task();
        task.runnable = runnable;
        task.next = now + Math.max(delay, 1);
        task.period = period;
        tasks.put(++lastId, task);
        return lastId;
    }

    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable runnable, long delay, long period)
    {
        return schedule(runnable, delay, period);
    }

    public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable runnable, long delay)
    {
        return schedule(runnable, delay, 0);
    }

    public int scheduleAsyncDelayedTask(JavaPlugin plugin, Runnable runnable)
    {
        // This runs on the ticking thread at the next tick, not on a separate thread as in Bukkit.
        return schedule(runnable, 0, 0);
    }

    public void cancelTask(int id)
    {
        tasks.remove(id);
    }

    public void tick()
    {
        now++;
        for (Map.Entry<Integer, Task> entry : new ArrayList<>(tasks.entrySet()))
        {
            Task task = entry.getValue();
            if (task.next <= now && tasks.containsKey(entry.getKey()))
            {
                if (task.period > 0)
                {
                    task.next += task.period;
                }
                else
                {
                    tasks.remove(entry.getKey());
                }
                task.runnable.run();
            }
        }
    }
}
