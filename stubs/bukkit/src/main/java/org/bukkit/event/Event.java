/*
 * Stand-in for a Bukkit event; every event here keeps a cancelled flag.
 */
package org.bukkit.event;

public class Event
{
    /**
     * Every event here can be cancelled; in Bukkit only Cancellable events can.
     */
    boolean cancelled;

    public boolean isCancelled()
    {
        return cancelled;
    }

    public void setCancelled(boolean cancelled)
    {
        this.cancelled = cancelled;
    }
}
