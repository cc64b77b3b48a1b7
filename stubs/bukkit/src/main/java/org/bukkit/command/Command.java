/*
 * Stand-in for a Bukkit command: its name from plugin.yml.
 */
package org.bukkit.command;

/**
 * Concrete here, unlike Bukkit's Command, which is abstract and declares execute.
 */
public class Command
{
    String name;

    public Command(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
