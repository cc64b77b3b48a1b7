/*
 * Stand-in for Bukkit's plugin.yml reader.
 */
package org.bukkit.plugin;

import java.io.InputStream;

import org.bukkit.configuration.file.FileConfiguration;

public class PluginDescriptionFile extends FileConfiguration
{
    /**
     * Missing name or version accepted; Bukkit throws.
     */
    public PluginDescriptionFile(InputStream in)
    {
        super(load(in), null);
    }

    public String getName()
    {
        return getString("name");
    }

    public String getVersion()
    {
        return getString("version");
    }
}
