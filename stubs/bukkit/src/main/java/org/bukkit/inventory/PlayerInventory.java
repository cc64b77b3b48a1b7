/*
 * Stand-in for a Bukkit player inventory: the nine hotbar slots, one of them held.
 */
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory
{
    ItemStack[] items = new ItemStack[9];
    int held;

    /**
     * Puts the item in the first empty slot.
     */
    public void addItem(ItemStack item)
    {
        // Nine slots and no stacking; when full, the item is dropped silently, where Bukkit
        // returns the leftovers.
        for (int i = 0; i < items.length; i++)
        {
            if (items[i] == null)
            {
                items[i] = item;
                return;
            }
        }
    }

    /**
     * The live stack in the held slot, or an AIR stack when it is empty.
     */
    public ItemStack getItemInHand()
    {
        return items[held] == null ? new ItemStack(Material.AIR) : items[held];
    }

    public void setHeldItemSlot(int slot)
    {
        held = slot;
    }
}
