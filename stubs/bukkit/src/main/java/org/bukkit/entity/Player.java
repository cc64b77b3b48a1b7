/*
 * Stand-in for a Bukkit player: a named entity with a hotbar, whose permissions the server keeps.
 */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player extends Entity implements CommandSender
{
    String name;
    PlayerInventory inventory = new PlayerInventory();

    public Player(String name, Location location)
    {
        super(EntityType.PLAYER, location);
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public UUID getUniqueId()
    {
        // This is always the name-based offline UUID, unlike Bukkit in online mode, where the UUID
        // comes from the account.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
    }

    public boolean isOp()
    {
        return Bukkit.getServer().isOp(name);
    }

    public boolean hasPermission(String node)
    {
        return Bukkit.getServer().hasPermission(name, node);
    }

    public void sendMessage(String message)
    {
        Bukkit.getServer().print(name + ": " + message);
    }

    public void playSound(Location loc, Sound sound, float volume, float pitch)
    {
        // This ignores location, volume and pitch and only prints, where Bukkit plays the sound at
        // the location.
        Bukkit.getServer().print(name + " hears " + sound);
    }

    public PlayerInventory getInventory()
    {
        return inventory;
    }

    public ItemStack getItemInHand()
    {
        return inventory.getItemInHand();
    }

    public Location getEyeLocation()
    {
        Location eye = getLocation();
        eye.setY(eye.getY() + 1.62);
        return eye;
    }

    /**
     * Entities in the box reaching x, y and z from this player, without the player.
     */
    public List<Entity> getNearbyEntities(double x, double y, double z)
    {
        List<Entity> near = new ArrayList<>();
        for (Entity entity : getWorld().getEntities())
        {
            if (entity != this && Math.abs(entity.location.getX() - location.getX()) <= x && Math.abs(entity.location.getY() - location.getY()) <= y && Math.abs(entity.location.getZ() - location.getZ()) <= z)
            {
                near.add(entity);
            }
        }
        return near;
    }

    @Override
    public String toString()
    {
        return super.toString() + " " + name + " holding " + getItemInHand();
    }
}
