/*
 * Stand-in for Bukkit's click actions.
 */
package org.bukkit.event.block;

public enum Action
{
    /**
     * Lacks LEFT_CLICK_BLOCK and PHYSICAL, which Bukkit has.
     */
    RIGHT_CLICK_BLOCK, RIGHT_CLICK_AIR, LEFT_CLICK_AIR
}
