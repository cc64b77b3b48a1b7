/*
 * Stand-in for Bukkit's JavaPlugin: what the server hands a plug-in, and its config.yml.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin
{
    Server server;
    PluginDescriptionFile description;
    File configFile;
    FileConfiguration config;

    /**
     * Bukkit sets these fields itself when loading a plugin; here init must come before any other
     * call.
     */
    public void init(Server server, PluginDescriptionFile description, File dataFolder)
    {
        this.server = server;
        this.description = description;
        configFile = new File(dataFolder, "config.yml");
    }

    public void onEnable()
    {
    }

    public void onDisable()
    {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
    {
        return false;
    }

    public Server getServer()
    {
        return server;
    }

    public PluginDescriptionFile getDescription()
    {
        return description;
    }

    public Logger getLogger()
    {
        return Logger.getLogger(description.getName());
    }

    /**
     * The data folder's config.yml, with the jar's config.yml as its defaults.
     */
    public FileConfiguration getConfig()
    {
        if (config == null)
        {
            try (InputStream in = configFile.exists() ? new FileInputStream(configFile) : null)
            {
                config = new FileConfiguration(FileConfiguration.load(in), FileConfiguration.load(bundledConfig()));
            }
            catch (IOException ex)
            {
                // Read failures are thrown here; Bukkit logs them and goes on with an empty
                // config.
                throw new UncheckedIOException(ex);
            }
        }
        return config;
    }

    public void saveConfig()
    {
        // A write error escapes as UncheckedIOException; Bukkit's saveConfig logs it instead.
        getConfig().save(configFile);
    }

    /**
     * Writes the jar's config.yml only when the data folder has none.
     */
    public void saveDefaultConfig()
    {
        if (!configFile.exists())
        {
            configFile.getParentFile().mkdirs();
            try (InputStream in = bundledConfig())
            {
                Files.copy(in, configFile.toPath());
            }
            catch (IOException ex)
            {
                throw new UncheckedIOException(ex);
            }
        }
    }

    InputStream bundledConfig()
    {
        return getClass().getClassLoader().getResourceAsStream("config.yml");
    }
}
