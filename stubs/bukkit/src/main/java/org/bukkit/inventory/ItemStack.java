/*
 * Stand-in for a Bukkit item stack: a type and an optional meta.
 */
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack
{
    Material type;
    ItemMeta meta;

    public ItemStack(Material type)
    {
        this.type = type;
    }

    public Material getType()
    {
        return type;
    }

    public void setType(Material type)
    {
        this.type = type;
    }

    public boolean hasItemMeta()
    {
        return meta != null;
    }

    /**
     * A copy; setItemMeta stores changes.
     */
    public ItemMeta getItemMeta()
    {
        // Never null here, even for AIR, where Bukkit's getItemMeta gives null.
        return meta == null ? new ItemMeta() : meta.clone();
    }

    public void setItemMeta(ItemMeta meta)
    {
        this.meta = meta.clone();
    }

    @Override
    public String toString()
    {
        return type + (meta == null ? "" : " " + meta.getDisplayName());
    }
}
