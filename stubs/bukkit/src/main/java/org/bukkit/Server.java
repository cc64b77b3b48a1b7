/*
 * Stand-in for a Bukkit server, the host program (not rebuilt): one flat world, the plug-in from
 * a jar, and players, blocks and entities driven by action lines typed on standard input.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.weather.LightningStrikeEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Bukkit's Server is an interface; this is a class, and each new instance becomes Bukkit's static
 * server.
 */
public class Server
{
    PrintStream out;
    File root;
    World world = new World("world");
    Set<String> ops = new HashSet<>();
    Set<String> permissions = new HashSet<>();
    PluginManager pluginManager = new PluginManager();
    BukkitScheduler scheduler = new BukkitScheduler();
    JavaPlugin plugin;
    CommandSender console = new CommandSender()
    {
        public boolean hasPermission(String node)
        {
            return true;
        }

        public void sendMessage(String message)
        {
            print("console: " + message);
        }
    };

    public Server(File root, PrintStream out)
    {
        this.root = root;
        this.out = out;
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception
    {
        new Server(new File("."), System.out).start(new File(args[0])).run(new BufferedReader(new InputStreamReader(System.in)));
    }

    /**
     * Loads the plug-in from a jar or class folder as plugin.yml describes it and enables it.
     */
    public Server start(File file) throws Exception
    {
        ClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(root, "plugins/" + description.getName()));
        // Only onEnable is called, whereas Bukkit calls onLoad before it.
        plugin.onEnable();
        return this;
    }

    /**
     * Runs action lines until "stop" or the end of input, then disables the plug-in.
     */
    public void run(BufferedReader in) throws Exception
    {
        String line;
        do
        {
            line = in.readLine();
        }
        while (action(line == null ? "stop" : line));
    }

    public boolean action(String line)
    {
        String[] w = line.trim().split("\\s+");
        try
        {
            switch (w[0])
            {
                case "":
                    break;
                case "join":
                    Player joined = new Player(w[1], w.length > 2 ? location(w, 2) : new Location(world, 0, 64, 0));
                    world.entities.add(joined);
                    fire(new PlayerJoinEvent(joined), line);
                    break;
                case "quit":
                    Player quitting = player(w[1]);
                    fire(new PlayerQuitEvent(quitting), line);
                    quitting.remove();
                    break;
                case "op":
                    ops.add(w[1]);
                    break;
                case "perm":
                    permissions.add(w[1] + " " + w[2]);
                    break;
                case "set":
                    Block block = world.getBlockAt(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                    block.setType(Material.valueOf(w[4]));
                    block.setData(w.length > 5 ? Byte.parseByte(w[5]) : 0);
                    break;
                case "spawn":
                    Entity spawned = new Entity(EntityType.valueOf(w[1]), location(w, 2));
                    if (w.length > 5)
                    {
                        spawned.setMetadata("NPC");
                    }
                    world.entities.add(spawned);
                    print("spawned " + spawned);
                    break;
                case "lightning":
                    fire(new LightningStrikeEvent(world, new Entity(EntityType.LIGHTNING, location(w, 1))), line);
                    break;
                case "suffocate":
                    EntityDamageEvent damage = new EntityDamageEvent(entity(w[1]), EntityDamageEvent.DamageCause.SUFFOCATION, 1.0);
                    if (fire(damage, line))
                    {
                        print(w[1] + " takes " + damage.getDamage() + " suffocation damage");
                    }
                    break;
                case "tick":
                    for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--)
                    {
                        scheduler.tick();
                    }
                    break;
                case "world":
                    for (Block each : world.blocks.values())
                    {
                        if (each.getType() != World.ground(each.getY()) || each.getData() != 0)
                        {
                            print("block " + each);
                        }
                    }
                    for (Entity each : world.entities)
                    {
                        print(each.toString());
                    }
                    break;
                case "stop":
                    // Only onDisable runs, whereas Bukkit's disable also cancels the plug-in's
                    // scheduled tasks and unregisters its listeners; both stay live here.
                    plugin.onDisable();
                    return false;
                default:
                    if (w[0].startsWith("/"))
                    {
                        dispatchCommand(console, line.trim().substring(1));
                    }
                    else
                    {
                        playerAction(player(w[0]), w, line);
                    }
            }
        }
        catch (RuntimeException ex)
        {
            print("error: " + ex);
        }
        return true;
    }

    void playerAction(Player player, String[] w, String line)
    {
        if (w[1].startsWith("/"))
        {
            dispatchCommand(player, line.substring(line.indexOf('/') + 1).trim());
            return;
        }
        switch (w[1])
        {
            case "move":
                player.teleport(location(w, 2));
                break;
            case "slot":
                player.getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
                break;
            case "right-click":
                boolean air = w.length < 5;
                fire(new PlayerInteractEvent(player, air ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK, air ? null : location(w, 2).getBlock()), line);
                break;
            case "left-click":
                fire(new PlayerInteractEvent(player, Action.LEFT_CLICK_AIR, null), line);
                break;
            case "right-click-entity":
                fire(new PlayerInteractEntityEvent(player, entity(w[2])), line);
                break;
            case "break":
                Block block = location(w, 2).getBlock();
                if (fire(new BlockBreakEvent(block, player), line))
                {
                    block.setType(Material.AIR);
                }
                break;
            default:
                throw new IllegalArgumentException(line);
        }
    }

    Location location(String[] w, int i)
    {
        boolean turned = w.length > i + 4;
        return new Location(world, Double.parseDouble(w[i]), Double.parseDouble(w[i + 1]), Double.parseDouble(w[i + 2]), turned ? Float.parseFloat(w[i + 3]) : 0, turned ? Float.parseFloat(w[i + 4]) : 0);
    }

    Player player(String name)
    {
        return getOnlinePlayers().stream().filter(p -> p.getName().equals(name)).findFirst().orElseThrow(() -> new IllegalArgumentException("no player " + name));
    }

    Entity entity(String id)
    {
        return world.entities.stream().filter(e -> e.getEntityId() == Integer.parseInt(id)).findFirst().orElseThrow(() -> new IllegalArgumentException("no entity " + id));
    }

    boolean fire(Event event, String line)
    {
        pluginManager.callEvent(event);
        if (event.isCancelled())
        {
            print(line.trim() + ": cancelled");
        }
        return !event.isCancelled();
    }

    public void print(String line)
    {
        out.println(line);
    }

    public boolean hasPermission(String name, String node)
    {
        // Ops get every node here, whereas in Bukkit they lack nodes whose default is false.
        return ops.contains(name) || permissions.contains(name + " " + node);
    }

    public boolean isOp(String name)
    {
        return ops.contains(name);
    }

    public PluginManager getPluginManager()
    {
        return pluginManager;
    }

    public BukkitScheduler getScheduler()
    {
        return scheduler;
    }

    public World getWorld(String name)
    {
        return world.getName().equals(name) ? world : null;
    }

    public List<Player> getOnlinePlayers()
    {
        return world.getPlayers();
    }

    public Player getPlayer(UUID id)
    {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    /**
     * Runs a command line without its slash: the plug-in's own command, or an unknown one.
     */
    public void dispatchCommand(CommandSender sender, String line)
    {
        // Unlike Bukkit, returns nothing, never checks the command's permission, and sends the
        // usage without replacing <command> with the label.
        String[] words = line.split(" ");
        PluginDescriptionFile description = plugin.getDescription();
        if (description.getString("commands." + words[0]) == null)
        {
            sender.sendMessage("Unknown command: " + line);
        }
        else if (!plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length)))
        {
            sender.sendMessage(description.getString("commands." + words[0] + ".usage"));
        }
    }
}
