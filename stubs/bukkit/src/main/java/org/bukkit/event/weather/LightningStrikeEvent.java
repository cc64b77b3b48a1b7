/*
 * Stand-in for Bukkit's LightningStrikeEvent.
 */
package org.bukkit.event.weather;

import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/**
 * Unlike Bukkit's: not cancellable, lightning typed as Entity.
 */
public class LightningStrikeEvent extends Event
{
    World world;
    Entity lightning;

    public LightningStrikeEvent(World world, Entity lightning)
    {
        this.world = world;
        this.lightning = lightning;
    }

    public World getWorld()
    {
        return world;
    }

    public Entity getLightning()
    {
        return lightning;
    }
}
