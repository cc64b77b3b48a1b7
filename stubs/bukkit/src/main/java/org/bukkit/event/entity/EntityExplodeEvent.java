/*
 * Stand-in for Bukkit's EntityExplodeEvent: the blocks an explosion is about to destroy.
 */
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class EntityExplodeEvent extends Event
{
    Location location;
    List<Block> blocks;

    /**
     * No exploding entity or yield, both of which Bukkit's event carries.
     */
    public EntityExplodeEvent(Location location, List<Block> blocks)
    {
        this.location = location;
        this.blocks = blocks;
    }

    public Location getLocation()
    {
        return location;
    }

    public List<Block> blockList()
    {
        return blocks;
    }
}
