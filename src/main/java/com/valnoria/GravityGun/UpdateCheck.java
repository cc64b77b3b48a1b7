/*
 * Looks up the newest version once, off the main thread, and when the answer is neither "false"
 * nor this plug-in's version, schedules a CommandRunnable 20 ticks after each op joins. onStart
 * stores the plug-in and schedules the check, and onStop cancels it, which only stops the check if
 * it has not run yet. update is volatile because the async task writes it and the join handler
 * reads it on the main thread.
 */
package com.valnoria.GravityGun;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Asks the update server at UpdateURL for the newest version on start, and tells ops who join
 * when it differs from this one.
 */
public class UpdateCheck implements Listener
{
    GravityGun plugin;
    volatile boolean update = false;
    int task;
    
    public void onStart(GravityGun setPlugin)
    {
        plugin = setPlugin;
        final String url = plugin.getConfig().getString("UpdateURL");
        // Asynchronous, so a slow update server doesn't hold up the start.
        task = Bukkit.getScheduler().scheduleAsyncDelayedTask(plugin, new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    String version = plugin.apiRequest(url);
                    update = !version.equals("false") && !version.equals(plugin.getDescription().getVersion());
                }
                catch(Exception ex)
                {
                    // apiRequest answers "false" for its own failures.
                }
            }
        });
    }
    
    public void onStop()
    {
        Bukkit.getScheduler().cancelTask(task);
    }
    
    @EventHandler
    void onPlayerJoin(PlayerJoinEvent event)
    {
        if(update && event.getPlayer().isOp())
        {
            Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, plugin.new CommandRunnable(event.getPlayer().getUniqueId()), 20L);
        }
    }
}
