/*
 * Holds one player's state in package-private fields with no methods or defaults beyond Java's, so
 * code in the same package reads and writes them directly.
 */
package com.valnoria.GravityGun;

import org.bukkit.Location;
import org.bukkit.Material;

/**
 * What GravityGun keeps for one online player: the held block or entity and the cooldown in
 * seconds.
 */
public class PlayerInfo
{
    String name;
    Location loc;
    Material blockHolding;
    Material oldBlock;
    Location blockLoc;
    byte blockData;
    int cooldown;
    boolean entity;
    int entityId;
    boolean throwing;
}
