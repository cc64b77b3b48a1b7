/*
 * Stand-in for a Bukkit entity: an id, a type, a location and a stored velocity, no physics.
 */
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity
{
    int id;
    EntityType type;
    Location location;
    Vector velocity = new Vector(0, 0, 0);
    Set<String> metadata = new HashSet<>();

    public Entity(EntityType type, Location location)
    {
        this.type = type;
        this.location = location.clone();
        id = location.getWorld().nextEntityId();
    }

    public int getEntityId()
    {
        return id;
    }

    public EntityType getType()
    {
        return type;
    }

    /**
     * A new copy on every call.
     */
    public Location getLocation()
    {
        return location.clone();
    }

    public World getWorld()
    {
        return location.getWorld();
    }

    public void teleport(Location location)
    {
        this.location = location.clone();
    }

    public Vector getVelocity()
    {
        // This returns the stored vector itself, so changing it changes the velocity; Bukkit
        // returns a new Vector.
        return velocity;
    }

    public void setVelocity(Vector velocity)
    {
        this.velocity = velocity;
    }

    public boolean hasMetadata(String key)
    {
        return metadata.contains(key);
    }

    /**
     * A bare key; Bukkit's setMetadata also takes a MetadataValue.
     */
    public void setMetadata(String key)
    {
        metadata.add(key);
    }

    public void remove()
    {
        getWorld().removeEntity(this);
    }

    @Override
    public String toString()
    {
        return "entity " + id + " " + type + " at " + location + " velocity " + velocity;
    }
}
