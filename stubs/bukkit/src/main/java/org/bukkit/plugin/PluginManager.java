/*
 * Stand-in for Bukkit's PluginManager: listeners' EventHandler methods, called by parameter type.
 */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager
{
    Map<Method, Listener> handlers = new LinkedHashMap<>();

    /**
     * The plugin argument is ignored.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin)
    {
        for (Method method : listener.getClass().getDeclaredMethods())
        {
            if (method.isAnnotationPresent(EventHandler.class))
            {
                method.setAccessible(true);
                handlers.put(method, listener);
            }
        }
    }

    public void callEvent(Event event)
    {
        for (Map.Entry<Method, Listener> handler : handlers.entrySet())
        {
            if (handler.getKey().getParameterTypes()[0].isInstance(event))
            {
                try
                {
                    handler.getKey().invoke(handler.getValue(), event);
                }
                catch (InvocationTargetException ex)
                {
                    // This rethrows and skips the remaining handlers; Bukkit logs a handler's
                    // exception and goes on.
                    throw new RuntimeException(ex.getCause());
                }
                catch (IllegalAccessException ex)
                {
                    throw new RuntimeException(ex);
                }
            }
        }
    }
}
