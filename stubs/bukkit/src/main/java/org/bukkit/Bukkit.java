/*
 * Stand-in for Bukkit's static access to the running server (see Server).
 */
package org.bukkit;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public class Bukkit
{
    /**
     * Each new Server replaces it; real Bukkit refuses a second server.
     */
    static Server server;

    public static Server getServer()
    {
        return server;
    }

    public static BukkitScheduler getScheduler()
    {
        return server.scheduler;
    }

    public static List<Player> getOnlinePlayers()
    {
        return server.getOnlinePlayers();
    }

    public static CommandSender getConsoleSender()
    {
        return server.console;
    }
}
