/*
 * Stand-in for Bukkit's sounds: the ones GravityGun plays.
 */
package org.bukkit;

public enum Sound
{
    FIZZ, ENDERDRAGON_HIT, EXPLODE, ORB_PICKUP
}
