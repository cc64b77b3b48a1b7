/*
 * Stand-in for a Bukkit block: a type and a data byte at one spot of a world.
 */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public class Block
{
    Location location;
    Material type;
    byte data;

    public Block(Location location, Material type)
    {
        this.location = location;
        this.type = type;
    }

    public Location getLocation()
    {
        return location.clone();
    }

    public int getY()
    {
        return location.getBlockY();
    }

    public Material getType()
    {
        return type;
    }

    /**
     * Also resets the data to 0.
     */
    public void setType(Material type)
    {
        // No physics runs, unlike Bukkit, whose setType updates neighbouring blocks.
        this.type = type;
        data = 0;
    }

    public byte getData()
    {
        return data;
    }

    public void setData(byte data)
    {
        this.data = data;
    }

    @Override
    public String toString()
    {
        return type + ":" + data + " at " + location;
    }
}
