/*
 * Stand-in for Bukkit's entity types: those GravityGun and the stand-in server use.
 */
package org.bukkit.entity;

public enum EntityType
{
    PLAYER, PIG, CREEPER, FALLING_BLOCK, LIGHTNING
}
