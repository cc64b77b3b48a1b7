/*
 * Stand-in for a Bukkit falling block entity (see World.spawnFallingBlock).
 */
package org.bukkit.entity;

import org.bukkit.Location;

public class FallingBlock extends Entity
{
    public FallingBlock(Location location)
    {
        super(EntityType.FALLING_BLOCK, location);
    }
}
