/*
 * Stand-in for Bukkit's YAML configuration: values with defaults, reached by dotted paths.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration
{
    Map<String, Object> values;
    Map<String, Object> defaults;
    boolean copyDefaults;

    public FileConfiguration(Map<String, Object> values, Map<String, Object> defaults)
    {
        this.values = values;
        this.defaults = defaults;
    }

    public static Map<String, Object> load(InputStream in)
    {
        Map<String, Object> map = in == null ? null : new Yaml().load(in);
        return map == null ? new LinkedHashMap<>() : map;
    }

    public FileConfiguration options()
    {
        return this;
    }

    public void copyDefaults(boolean copyDefaults)
    {
        this.copyDefaults = copyDefaults;
    }

    public String getString(String path)
    {
        Object value = find(values, path);
        if (value == null)
        {
            value = find(defaults, path);
        }
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path)
    {
        // This parses the text, so a string "true" or "TRUE" counts as true; Bukkit's getBoolean
        // accepts only a YAML boolean and otherwise returns the default or false.
        return Boolean.parseBoolean(getString(path));
    }

    static Object find(Object node, String path)
    {
        for (String key : path.split("\\."))
        {
            if (!(node instanceof Map))
            {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /**
     * Writes the values, with the missing default keys added when copyDefaults is set.
     */
    public void save(File file)
    {
        if (copyDefaults)
        {
            merge(values, defaults);
        }
        file.getParentFile().mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = new FileWriter(file))
        {
            new Yaml(options).dump(values, writer);
        }
        catch (IOException ex)
        {
            // Bukkit's save declares IOException instead of wrapping it.
            throw new UncheckedIOException(ex);
        }
    }

    @SuppressWarnings("unchecked")
    static void merge(Map<String, Object> into, Map<String, Object> from)
    {
        for (Map.Entry<String, Object> entry : from.entrySet())
        {
            Object value = into.get(entry.getKey());
            if (value == null)
            {
                into.put(entry.getKey(), entry.getValue());
            }
            else if (value instanceof Map && entry.getValue() instanceof Map)
            {
                merge((Map<String, Object>) value, (Map<String, Object>) entry.getValue());
            }
        }
    }
}
