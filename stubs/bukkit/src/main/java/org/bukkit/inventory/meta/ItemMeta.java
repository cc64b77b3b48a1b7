/*
 * Stand-in for Bukkit's ItemMeta: a display name.
 */
package org.bukkit.inventory.meta;

/**
 * A plain class here, unlike Bukkit's ItemMeta interface.
 */
public class ItemMeta
{
    String displayName;

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public boolean hasDisplayName()
    {
        return displayName != null;
    }

    @Override
    public ItemMeta clone()
    {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        return copy;
    }
}
