/*
 * Stand-in for a Bukkit world: flat STONE up to y 63 and AIR above unless set, its entities, and
 * explosions, falling blocks and sounds, with no physics.
 */
package org.bukkit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityExplodeEvent;

public class World
{
    String name;
    Map<String, Block> blocks = new LinkedHashMap<>();
    List<Entity> entities = new ArrayList<>();
    int lastEntityId;

    World(String name)
    {
        this.name = name;
    }

    static Material ground(int y)
    {
        return y <= 63 ? Material.STONE : Material.AIR;
    }

    public String getName()
    {
        return name;
    }

    public int nextEntityId()
    {
        return ++lastEntityId;
    }

    public void removeEntity(Entity entity)
    {
        entities.remove(entity);
    }

    public Block getBlockAt(int x, int y, int z)
    {
        return blocks.computeIfAbsent(x + " " + y + " " + z, key -> new Block(new Location(this, x, y, z), ground(y)));
    }

    public Block getBlockAt(Location loc)
    {
        return loc.getBlock();
    }

    public List<Entity> getEntities()
    {
        return new ArrayList<>(entities);
    }

    public List<Player> getPlayers()
    {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities)
        {
            if (entity instanceof Player)
            {
                players.add((Player) entity);
            }
        }
        return players;
    }

    public FallingBlock spawnFallingBlock(Location loc, Material type, byte data)
    {
        FallingBlock block = new FallingBlock(loc);
        entities.add(block);
        Bukkit.server.print("falling block " + type + ":" + data + " at " + loc + " is entity " + block.getEntityId());
        return block;
    }

    /**
     * Destroys the non-AIR blocks within power blocks of loc that EntityExplodeEvent leaves listed.
     * The event's location has loc's coordinates and no facing.
     */
    public void createExplosion(Location loc, float power)
    {
        List<Block> destroyed = new ArrayList<>();
        // A plain sphere test with no blast resistance, whereas in Minecraft rays from the centre
        // weaken through blocks by their resistance, and Bukkit's createExplosion returns whether
        // it happened.
        int reach = (int) Math.ceil(power);
        for (int x = -reach; x <= reach; x++)
        {
            for (int y = -reach; y <= reach; y++)
            {
                for (int z = -reach; z <= reach; z++)
                {
                    Block block = getBlockAt(new Location(this, loc.x + x, loc.y + y, loc.z + z));
                    if (block.getType() != Material.AIR && block.getLocation().distance(loc) <= power)
                    {
                        destroyed.add(block);
                    }
                }
            }
        }
        EntityExplodeEvent event = new EntityExplodeEvent(new Location(this, loc.x, loc.y, loc.z), destroyed);
        Bukkit.server.pluginManager.callEvent(event);
        if (event.isCancelled())
        {
            destroyed.clear();
        }
        for (Block block : destroyed)
        {
            block.setType(Material.AIR);
        }
        Bukkit.server.print("explosion at " + loc + " destroyed " + destroyed.size() + " blocks");
    }

    public void playSound(Location loc, Sound sound, float volume, float pitch)
    {
        // Every player in the world hears it at any distance, whereas in Bukkit only players near
        // loc do.
        for (Player player : getPlayers())
        {
            player.playSound(loc, sound, volume, pitch);
        }
    }
}
