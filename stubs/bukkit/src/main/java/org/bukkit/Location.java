/*
 * Stand-in for Bukkit's Location: a world, coordinates and a facing.
 */
package org.bukkit;

import java.util.Objects;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location
{
    World world;
    double x;
    double y;
    double z;
    float yaw;
    float pitch;

    public Location(World world, double x, double y, double z)
    {
        this(world, x, y, z, 0, 0);
    }

    public Location(World world, double x, double y, double z, float yaw, float pitch)
    {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld()
    {
        return world;
    }

    public double getX()
    {
        return x;
    }

    public double getY()
    {
        return y;
    }

    public double getZ()
    {
        return z;
    }

    public void setX(double x)
    {
        this.x = x;
    }

    public void setY(double y)
    {
        this.y = y;
    }

    public void setZ(double z)
    {
        this.z = z;
    }

    public float getYaw()
    {
        return yaw;
    }

    public float getPitch()
    {
        return pitch;
    }

    public void setYaw(float yaw)
    {
        this.yaw = yaw;
    }

    public void setPitch(float pitch)
    {
        this.pitch = pitch;
    }

    public int getBlockY()
    {
        return (int) Math.floor(y);
    }

    public Block getBlock()
    {
        return world.getBlockAt((int) Math.floor(x), getBlockY(), (int) Math.floor(z));
    }

    public double distance(Location other)
    {
        // Ignores worlds, whereas Bukkit throws IllegalArgumentException for locations in
        // different worlds.
        return Math.sqrt((x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z));
    }

    /**
     * The look vector: yaw 0 looks toward +z, yaw 90 toward -x, pitch -90 straight up.
     */
    public Vector getDirection()
    {
        double yawRadians = Math.toRadians(yaw);
        double pitchRadians = Math.toRadians(pitch);
        return new Vector(-Math.cos(pitchRadians) * Math.sin(yawRadians), -Math.sin(pitchRadians), Math.cos(pitchRadians) * Math.cos(yawRadians));
    }

    public Vector toVector()
    {
        return new Vector(x, y, z);
    }

    @Override
    public Location clone()
    {
        return new Location(world, x, y, z, yaw, pitch);
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof Location && ((Location) other).world == world && ((Location) other).x == x && ((Location) other).y == y && ((Location) other).z == z && ((Location) other).yaw == yaw && ((Location) other).pitch == pitch;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(world, x, y, z, yaw, pitch);
    }

    @Override
    public String toString()
    {
        // Prints only the coordinates; Bukkit's toString also names the world, yaw and pitch.
        return toVector().toString();
    }
}
