/*
 * Turns a named horse-armour item into a tool that lifts blocks and entities, holds them in front
 * of the player every tick, and lets the player drop them, throw them or push nearby entities
 * away. Per-player state lives in PlayerInfo records keyed by UUID: onPlayerInteract and
 * onPlayerInteractEntity start a hold, onTick moves held things and detonates thrown creepers once
 * they land, and perSecond counts cooldowns down. blockLocs ties block placement in onTick to the
 * protection in onBlockBreak and onEntityDamage. creepers and locations carry a thrown creeper
 * from the throw, through its detonation in onTick, to onEntityExplode.
 */
package com.valnoria.GravityGun;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.weather.LightningStrikeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class GravityGun extends JavaPlugin implements Listener
{
    /**
     * One entry per online player. Handlers call players.get(uuid) with no null check, so an entry
     * must exist for every online player. onEnable and onPlayerJoin create entries and
     * onPlayerQuit removes them.
     */
    HashMap<UUID, PlayerInfo> players = new HashMap<UUID, PlayerInfo>();
    /**
     * Block locations where held blocks currently sit. onBlockBreak and onEntityDamage test
     * membership with Location.equals, so a match needs the same world and block coordinates.
     */
    ArrayList<Location> blockLocs = new ArrayList<Location>();
    /**
     * Materials that onPlayerInteract refuses to pick up. The list is filled once in onEnable and
     * checked with contains.
     */
    ArrayList<Material> blockedItems = new ArrayList<Material>();
    /**
     * Entity id mapped to world name for creepers thrown from an entity hold. onTick resolves the
     * world by this name each tick and removes the entry once the creeper explodes.
     */
    HashMap<Integer, String> creepers = new HashMap<Integer, String>();
    /**
     * Explosion origins recorded by onTick when CreeperDamage is off. onEntityExplode matches them
     * with Location.equals and clears the matching explosion's block damage.
     */
    ArrayList<Location> locations = new ArrayList<Location>();
    /**
     * Message strings read once in onEnable, with colour codes already translated. Every message
     * except prefix has prefix in front of it.
     */
    String prefix;
    String noPermissionEntity;
    String noPermissionBlocks;
    String itemNoPickup;
    String noCitizen;
    String superChargedGet;
    String get;
    String noBlockBreak;
    /**
     * When true, entities carrying "NPC" metadata can be neither grabbed nor pushed. Read from the
     * NoCitizens config key.
     */
    boolean noCitizens = true;
    /**
     * When true, onPlayerInteract ignores the whole left-click-air branch, so nothing is thrown,
     * pushed or released that way.
     */
    boolean denyThrowing = false;
    /**
     * Started in onEnable, stopped in onDisable, and registered as a listener in its own right.
     */
    UpdateCheck update = new UpdateCheck();
    
    /**
     * Runs in this order: update check, the blocked-material list, config defaults, listener
     * registration, message loading, the two repeating tasks, and finally entries for players
     * already online when the plugin loads, because every handler expects an entry.
     */
    public void onEnable()
    {
        update.onStart(this);
        this.getServer().getPluginManager().registerEvents(update, this);
        
        blockedItems.add(Material.ANVIL);
        blockedItems.add(Material.BEDROCK);
        blockedItems.add(Material.BED);
        blockedItems.add(Material.BED_BLOCK);
        blockedItems.add(Material.ACTIVATOR_RAIL);
        blockedItems.add(Material.BROWN_MUSHROOM);
        blockedItems.add(Material.BURNING_FURNACE);
        blockedItems.add(Material.CAKE);
        blockedItems.add(Material.CAKE_BLOCK);
        blockedItems.add(Material.CARPET);
        blockedItems.add(Material.CARROT);
        blockedItems.add(Material.CHEST);
        blockedItems.add(Material.COCOA);
        blockedItems.add(Material.COMMAND);
        blockedItems.add(Material.CROPS);
        blockedItems.add(Material.DAYLIGHT_DETECTOR);
        blockedItems.add(Material.DEAD_BUSH);
        blockedItems.add(Material.DETECTOR_RAIL);
        blockedItems.add(Material.DIODE);
        blockedItems.add(Material.DIODE_BLOCK_OFF);
        blockedItems.add(Material.DIODE_BLOCK_ON);
        blockedItems.add(Material.DISPENSER);
        blockedItems.add(Material.DOUBLE_PLANT);
        blockedItems.add(Material.DRAGON_EGG);
        blockedItems.add(Material.DROPPER);
        blockedItems.add(Material.ENDER_PORTAL);
        blockedItems.add(Material.ENDER_PORTAL_FRAME);
        blockedItems.add(Material.FENCE);
        blockedItems.add(Material.FENCE_GATE);
        blockedItems.add(Material.FIRE);
        blockedItems.add(Material.FLOWER_POT);
        blockedItems.add(Material.FURNACE);
        blockedItems.add(Material.GRAVEL);
        blockedItems.add(Material.HOPPER);
        blockedItems.add(Material.ITEM_FRAME);
        blockedItems.add(Material.JUKEBOX);
        blockedItems.add(Material.LADDER);
        blockedItems.add(Material.LAVA);
        blockedItems.add(Material.LEVER);
        blockedItems.add(Material.LONG_GRASS);
        blockedItems.add(Material.MELON_STEM);
        blockedItems.add(Material.MOB_SPAWNER);
        blockedItems.add(Material.NETHER_FENCE);
        blockedItems.add(Material.NETHER_STALK);
        blockedItems.add(Material.NETHER_WARTS);
        blockedItems.add(Material.PAINTING);
        blockedItems.add(Material.PISTON_BASE);
        blockedItems.add(Material.PISTON_MOVING_PIECE);
        blockedItems.add(Material.PORTAL);
        blockedItems.add(Material.POWERED_RAIL);
        blockedItems.add(Material.PUMPKIN_STEM);
        blockedItems.add(Material.RAILS);
        blockedItems.add(Material.RED_ROSE);
        blockedItems.add(Material.REDSTONE);
        blockedItems.add(Material.REDSTONE_COMPARATOR);
        blockedItems.add(Material.REDSTONE_COMPARATOR_OFF);
        blockedItems.add(Material.REDSTONE_COMPARATOR_ON);
        blockedItems.add(Material.REDSTONE_TORCH_OFF);
        blockedItems.add(Material.REDSTONE_TORCH_ON);
        blockedItems.add(Material.REDSTONE_WIRE);
        blockedItems.add(Material.SAND);
        blockedItems.add(Material.SIGN);
        blockedItems.add(Material.SIGN_POST);
        blockedItems.add(Material.SKULL);
        blockedItems.add(Material.STATIONARY_LAVA);
        blockedItems.add(Material.STATIONARY_WATER);
        blockedItems.add(Material.STONE_BUTTON);
        blockedItems.add(Material.STONE_PLATE);
        blockedItems.add(Material.SUGAR_CANE_BLOCK);
        blockedItems.add(Material.SUGAR_CANE);
        blockedItems.add(Material.THIN_GLASS);
        blockedItems.add(Material.TORCH);
        blockedItems.add(Material.TRAP_DOOR);
        blockedItems.add(Material.TRAPPED_CHEST);
        blockedItems.add(Material.TRIPWIRE);
        blockedItems.add(Material.TRIPWIRE_HOOK);
        blockedItems.add(Material.TNT);
        blockedItems.add(Material.WALL_SIGN);
        blockedItems.add(Material.WATER);
        blockedItems.add(Material.WATER_LILY);
        blockedItems.add(Material.WHEAT);
        blockedItems.add(Material.WOODEN_DOOR);
        blockedItems.add(Material.YELLOW_FLOWER);
        
        // copyDefaults(true) merges the bundled defaults into the loaded config. saveDefaultConfig
        // writes config.yml only when it is absent, and saveConfig then writes the merged values,
        // so keys missing from an older file are added.
        this.getConfig().options().copyDefaults(true);
        this.saveDefaultConfig();
        this.saveConfig();
        
        this.getServer().getPluginManager().registerEvents(this, this);
        
        noCitizens = this.getConfig().getBoolean("NoCitizens");
        denyThrowing = this.getConfig().getBoolean("DenyThrowing");
        // translateAlternateColorCodes turns '&' codes into Minecraft formatting codes: for
        // example "&cHi" becomes red "Hi". A missing key returns null here and would fail inside
        // the translation.
        prefix = ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("Messages.Prefix"));
        noPermissionEntity = prefix + ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("Messages.NoPermissionEntity"));
        noPermissionBlocks = prefix + ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("Messages.NoPermissionBlocks"));
        itemNoPickup = prefix + ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("Messages.ItemNoPickup"));
        noCitizen = prefix + ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("Messages.NoCitizen"));
        superChargedGet = prefix + ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("Messages.SuperChargedGet"));
        get = prefix + ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("Messages.Get"));
        noBlockBreak = prefix + ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("Messages.NoBlockBreak"));
        
        // Delay 0 and period 1, so onTick runs on the main thread once every server tick.
        Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable()
        {
            @Override
            public void run()
            {
                onTick();
            }
        }, 0L, 1L);
        // A period of 20 ticks is one second at the normal tick rate. The task's phase is not tied
        // to when a cooldown is set, so a cooldown of 1 lasts up to one second and a cooldown of 2
        // lasts between one and two seconds.
        Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable()
        {
            @Override
            public void run()
            {
                perSecond();
            }
        }, 0L, 20L);
        
        // Covers a reload while players are online: no join event fires for them, so their entries
        // are built here the same way onPlayerJoin builds them.
        for(Player player : this.getServer().getOnlinePlayers())
        {
            PlayerInfo info = new PlayerInfo();
            info.name = player.getName();
            info.blockHolding = Material.AIR;
            info.loc = player.getLocation();
            players.put(player.getUniqueId(), info);
        }
    }
    
    /**
     * Only the update checker is shut down. Blocks still placed in front of players stay in the
     * world.
     */
    public void onDisable()
    {
        update.onStop();
    }
    
    /**
     * Builds a fresh entry holding nothing, positioned at the join location. It replaces any entry
     * already stored under the same UUID.
     */
    @EventHandler
    void onPlayerJoin(PlayerJoinEvent event)
    {
        PlayerInfo info = new PlayerInfo();
        info.name = event.getPlayer().getName();
        info.blockHolding = Material.AIR;
        info.loc = event.getPlayer().getLocation();
        players.put(event.getPlayer().getUniqueId(), info);
    }
    
    /**
     * Sends a framed update notice to one player. The player is looked up by UUID again for every
     * line, so the player must still be online when this runs.
     */
    public class CommandRunnable implements Runnable
    {
        private UUID playerId;
        
        public CommandRunnable(UUID setPlayerId)
        {
            playerId = setPlayerId;
        }
        
        @Override
        public void run()
        {
            getServer().getPlayer(playerId).sendMessage("");
            // Section-sign formatting codes colour the frame line and make it bold. The blank
            // lines before and after separate the notice from other chat.
            getServer().getPlayer(playerId).sendMessage("\u00a7c\u00a7l-=-=-=-=-=-=-=-=-=-=-=-");
            getServer().getPlayer(playerId).sendMessage("\u00a76" + getDescription().getName() + " has an update!");
            getServer().getPlayer(playerId).sendMessage("\u00a76You can download it here: http://download.example/gravitygun");
            getServer().getPlayer(playerId).sendMessage("\u00a7c\u00a7l-=-=-=-=-=-=-=-=-=-=-=-");
            getServer().getPlayer(playerId).sendMessage("");
        }
    }
    
    /**
     * Entries are fetched without a null check, so this relies on the entry created at join.
     */
    @EventHandler
    void onPlayerQuit(PlayerQuitEvent event)
    {
        // A held block is dropped, so its spot does not stay protected after the player leaves.
        if(players.get(event.getPlayer().getUniqueId()).blockHolding != Material.AIR)
        {
            dropBlock(event.getPlayer());
        }
        // Removed only after dropBlock, because dropBlock reads this player's blockLoc from the
        // entry.
        players.remove(event.getPlayer().getUniqueId());
    }
    
    /**
     * Two phases each tick: first thrown creepers are detonated, then each player's held block or
     * entity is moved in front of them.
     */
    void onTick()
    {
        // Iterate over a copy since exploded creepers are removed from the map
        for(int creeper : new ArrayList<Integer>(creepers.keySet()))
        {
            // Scans every entity in the creeper's world and matches by id. Bukkit returns a copy
            // from getLocation, so lowering loc by one block tests the block under the entity
            // without moving it.
            for(Entity e : Bukkit.getServer().getWorld(creepers.get(creeper)).getEntities())
            {
                Location loc = e.getLocation();
                loc.setY(loc.getY() - 1);
                // CreeperDamage is read from config for every entity scanned. When true the
                // explosion damages blocks normally. When false its origin is recorded first so
                // that onEntityExplode clears the block list. Both cases use power 3 and remove
                // the creeper.
                if(this.getConfig().getBoolean("CreeperDamage"))
                {
                    if(loc.getBlock().getType() != Material.AIR && e.getEntityId() == creeper)
                    {
                        this.getServer().getWorld(creepers.get(creeper)).createExplosion(e.getLocation(), 3.0f);
                        e.remove();
                        creepers.remove(creeper);
                    }
                }
                else
                {
                    if(loc.getBlock().getType() != Material.AIR && e.getEntityId() == creeper)
                    {
                        // Recorded before the explosion, without the creeper's facing as the
                        // explosion's location has none, so onEntityExplode can recognise it and
                        // clear its block list.
                        locations.add(new Location(e.getWorld(), e.getLocation().getX(), e.getLocation().getY(), e.getLocation().getZ()));
                        // The same e.getLocation() as the recorded entry, so the explosion origin
                        // matches it under Location.equals.
                        this.getServer().getWorld(creepers.get(creeper)).createExplosion(e.getLocation(), 3.0f);
                        e.remove();
                        creepers.remove(creeper);
                    }
                }
            }
        }
        
        // Runs for every online player, with or without the gun in hand.
        for(Player player : Bukkit.getOnlinePlayers())
        {
            // Only reached while a block is held. blockLoc is the spot filled on the previous
            // tick, or the clicked block's spot on the first tick after pickup.
            if(players.get(player.getUniqueId()).blockHolding != Material.AIR)
            {
                // Restores the held block's previous spot to oldBlock and forgets it before
                // choosing the new spot. Only AIR is ever stored in oldBlock.
                this.getServer().getWorld(players.get(player.getUniqueId()).blockLoc.getWorld().getName()).getBlockAt(players.get(player.getUniqueId()).blockLoc).setType(players.get(player.getUniqueId()).oldBlock);
                // ArrayList.remove(Object) removes the first equal Location, so a spot shared by
                // two players still keeps one entry.
                blockLocs.remove(players.get(player.getUniqueId()).blockLoc);
                // Offsets are added once for each j, so the totals are 0+1+2 = 3 blocks along
                // yaw+90 degrees. Example: yaw 0 gives cos(90°)=0 and sin(90°)=1, so z rises by 3
                // and x stays the same. The vertical step j/tan(pitch-90) is about 0 at pitch 0,
                // totals +3 at pitch -45 (tan(-135°)=1), and -3 at pitch 45.
                Location loc = player.getLocation();
                for(int j = 0; j < 3; j++)
                {
                    loc.setX(loc.getX() + (Math.cos(Math.toRadians(player.getLocation().getYaw() + 90)))*j);
                    loc.setZ(loc.getZ() + (Math.sin(Math.toRadians(player.getLocation().getYaw() + 90)))*j);

                    // At pitch -90, tan(-180°) is nearly zero, so the step becomes huge. Any step
                    // that would reach 256 or above sets Y to 256 instead, and the next check
                    // lowers it to 250.
                    if(loc.getY() + j / Math.tan(Math.toRadians(player.getLocation().getPitch() - 90)) < 256)
                    {
                        loc.setY(loc.getY() + j / Math.tan(Math.toRadians(player.getLocation().getPitch() - 90)));
                    }
                    else
                    {
                        loc.setY(256);
                    }
                }

                if(loc.getY() > 250)
                {
                    loc.setY(250);
                }

                // The spot is kept as its block's location, which is what onBlockBreak and
                // onEntityDamage compare with.
                loc = loc.getBlock().getLocation();

                // An air spot is taken directly. blockLoc, oldBlock and blockLocs are updated
                // before the block appears, then the type is set and the stored data value is
                // applied to it.
                if(loc.getBlock().getType() == Material.AIR)
                {
                    players.get(player.getUniqueId()).blockLoc = loc;
                    players.get(player.getUniqueId()).oldBlock = Material.AIR;
                    blockLocs.add(loc);
                    loc.getBlock().setType(players.get(player.getUniqueId()).blockHolding);
                    loc.getBlock().setData(players.get(player.getUniqueId()).blockData);
                }
                else
                {
                    //If the block that the player is holding stops a block from being properly place above them when sneaking, move the block upwards
                    boolean spotFound = false;
                    // Searches upward from the blocked height to 255 and takes the first air
                    // block. The spotFound flag makes later iterations do nothing. If no air is
                    // found, nothing is placed this tick and blockLoc keeps the previous spot.
                    for(int j = loc.getBlockY(); j <= 255; j++)
                    {
                        if(!spotFound)
                        {
                            loc.setY(j);
                            if(loc.getBlock().getType() == Material.AIR)
                            {
                                players.get(player.getUniqueId()).blockLoc = loc;
                                players.get(player.getUniqueId()).oldBlock = Material.AIR;
                                blockLocs.add(loc);
                                loc.getBlock().setType(players.get(player.getUniqueId()).blockHolding);
                                loc.getBlock().setData(players.get(player.getUniqueId()).blockData);
                                spotFound = true;
                            }
                        }
                    }
                }

                //Drop the block once the gravity gun is no longer in hand
                if(!(isGravityGun(player.getItemInHand())))
                {
                    // Happens after placement, so dropBlock finds the held block at blockLoc.
                    dropBlock(player);
                }
            }

            //Handle entity moving
            if(players.get(player.getUniqueId()).entity)
            {
                // Held entities use the same 3-block geometry, but a step at or above 256 falls
                // back to the player's Y and there is no 250 clamp. Only the player's current
                // world is searched, so an entity in another world is not moved.
                for(Entity entity : player.getWorld().getEntities())
                {
                    if(entity.getEntityId() == players.get(player.getUniqueId()).entityId)
                    {
                        Location loc = player.getLocation();
                        for(int j = 0; j < 3; j++)
                        {
                            loc.setX(loc.getX() + (Math.cos(Math.toRadians(player.getLocation().getYaw() + 90)))*j);
                            loc.setZ(loc.getZ() + (Math.sin(Math.toRadians(player.getLocation().getYaw() + 90)))*j);
                            if(loc.getY() + j / Math.tan(Math.toRadians(player.getLocation().getPitch() - 90)) < 256)
                            {
                                loc.setY(loc.getY() + j / Math.tan(Math.toRadians(player.getLocation().getPitch() - 90)));
                            }
                            else
                            {
                                loc.setY(player.getLocation().getY());
                            }
                        }
                        // Keeps the entity's own facing, so the teleport moves it without turning
                        // it.
                        loc.setPitch(entity.getLocation().getPitch());
                        loc.setYaw(entity.getLocation().getYaw());

                        // Velocity is zeroed every tick so gravity and knockback do not build up
                        // between teleports.
                        entity.setVelocity(new Vector(0, 0, 0));

                        // loc is not snapped to a block here. The entity keeps fractional
                        // coordinates, and getBlock tests the block that contains them.
                        if(loc.getBlock().getType() == Material.AIR)
                        {
                            entity.teleport(loc);
                        }
                        else
                        {
                            //If the spot in front of the player is blocked, move the entity upwards
                            boolean spotFound = false;
                            for(int j = loc.getBlockY(); j <= 255; j++)
                            {
                                if(!spotFound)
                                {
                                    loc.setY(j);
                                    if(loc.getBlock().getType() == Material.AIR)
                                    {
                                        entity.teleport(loc);
                                        spotFound = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            
        }
    }
    
    /**
     * Counts every cooldown down by one toward zero and never below it. A cooldown of zero is what
     * block pickup and the right-click-air releases require.
     */
    public void perSecond()
    {
        for(UUID key : players.keySet())
        {
            if(players.get(key).cooldown > 0)
            {
                players.get(key).cooldown--;
            }
        }
    }
    
    /**
     * Checks run in order: use permission, gun in hand, entity permission (with a message), then
     * the NPC filter. A grab starts only when no entity is already held.
     */
    @EventHandler
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event)
    {
        if(!event.getPlayer().hasPermission("GravityGun.use"))
        {
            return;
        }
        
        if(isGravityGun(event.getPlayer().getItemInHand()))
        {
            if(!event.getPlayer().hasPermission("GravityGun.entity"))
            {
                event.getPlayer().sendMessage(noPermissionEntity);
                return;
            }

            if(noCitizens && event.getRightClicked().hasMetadata("NPC"))
            {
                event.getPlayer().sendMessage(noCitizen);
                return;
            }

            if(!players.get(event.getPlayer().getUniqueId()).entity)
            {
                // A cooldown of 2 keeps the right-click-air release in onPlayerInteract from
                // letting go straight after the grab.
                players.get(event.getPlayer().getUniqueId()).cooldown = 2;
                // blockHolding is set to AIR here, so onTick's block phase stops running for this
                // player and only the entity is moved.
                players.get(event.getPlayer().getUniqueId()).blockHolding = Material.AIR;
                players.get(event.getPlayer().getUniqueId()).entity = true;
                players.get(event.getPlayer().getUniqueId()).entityId = event.getRightClicked().getEntityId();
            }
        }
    }
    
    /**
     * True only for gold horse armour named "GravityGun" or diamond horse armour named
     * "Supercharged GravityGun". Case is ignored but nothing else is: a gold item named
     * "Supercharged GravityGun" returns false, and so does a name containing colour codes.
     */
    public boolean isGravityGun(ItemStack item)
    {
        if(item == null)
        {
            return false;
        }
        else if(!item.hasItemMeta())
        {
            return false;
        }
        else if(!item.getItemMeta().hasDisplayName())
        {
            return false;
        }
        else if((item.getType() == Material.GOLD_BARDING && item.getItemMeta().getDisplayName().equalsIgnoreCase("GravityGun")) || (item.getType() == Material.DIAMOND_BARDING && item.getItemMeta().getDisplayName().equalsIgnoreCase("Supercharged GravityGun")))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Any player within 5 blocks of the strike who holds the gold gun gets it turned into the
     * diamond "Supercharged GravityGun" in place. Only the stack in hand is changed.
     */
    @EventHandler
    public void onLightningStrike(LightningStrikeEvent event)
    {
        for(Player player : event.getWorld().getPlayers())
        {
            if(player.getLocation().distance(event.getLightning().getLocation()) <= 5)
            {
                if(isGravityGun(player.getItemInHand()) && player.getItemInHand().getType() == Material.GOLD_BARDING)
                {
                    // The type is changed on the in-hand stack. getItemMeta returns a copy, so the
                    // renamed meta has to be written back with setItemMeta.
                    player.getItemInHand().setType(Material.DIAMOND_BARDING);
                    ItemMeta meta = player.getItemInHand().getItemMeta();
                    meta.setDisplayName("Supercharged GravityGun");
                    player.getItemInHand().setItemMeta(meta);
                }
            }
        }
    }
    
    /**
     * Drops the held block from blockLoc, where onTick placed it. It reads type and data from the
     * world rather than from blockHolding.
     */
    public void dropBlock(Player player)
    {
        Location loc = players.get(player.getUniqueId()).blockLoc;
        
        Block block = loc.getBlock();

        loc.getWorld().spawnFallingBlock(loc, block.getType(), block.getData());
        loc.getBlock().setType(Material.AIR);
        blockLocs.remove(loc);
        players.get(player.getUniqueId()).blockHolding = Material.AIR;
        // Volume 10 makes the sound audible well beyond normal range.
        player.playSound(player.getLocation(), Sound.ENDERDRAGON_HIT, 10.0f, 1.2f);
        // A cooldown of 1 keeps a right click from picking up a block again straight away, because
        // pickup requires a cooldown of 0.
        players.get(player.getUniqueId()).cooldown = 1;
    }
    
    /**
     * Three independent branches chosen by action: right-clicking a block picks it up,
     * right-clicking air lets go, and left-clicking air throws, pushes or releases with force.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event)
    {
        if(event.getAction() == Action.RIGHT_CLICK_BLOCK)
        {
            // The spot is taken before anything changes. It becomes blockLoc, which onTick
            // restores (already air) and leaves on the next tick.
            Location loc = event.getClickedBlock().getLocation();
            if(event.getPlayer().hasPermission("GravityGun.use") && isGravityGun(event.getPlayer().getItemInHand()))
            {
                if(!(event.getPlayer().hasPermission("GravityGun.blocks")))
                {
                    event.getPlayer().sendMessage(noPermissionBlocks);
                    return;
                }
                
                // While the cooldown is running the event is not cancelled, so the normal
                // right-click goes ahead.
                if(players.get(event.getPlayer().getUniqueId()).cooldown == 0)
                {
                    //If the user is holding a block first, drop it
                    if(players.get(event.getPlayer().getUniqueId()).blockHolding != Material.AIR)
                    {
                        // A block already held is dropped before the new one is checked, so it is
                        // let go even when the new pickup is refused.
                        dropBlock(event.getPlayer());
                    }
                    
                    //Always cancel the right click action while using the gravity gun
                    event.setCancelled(true);
                    
                    // Type and data are read before the break event and before the block is
                    // cleared, because the block is set to AIR further down.
                    Material type = event.getClickedBlock().getType();
                    byte data = event.getClickedBlock().getData();

                    if(blockedItems.contains(type))
                    {
                        event.getPlayer().sendMessage(itemNoPickup);
                        return;
                    }
                    
                    //Call a break event so other plugins can deny the pickup, exempting the player from NoCheatPlus meanwhile
                    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "ncp exempt " + event.getPlayer().getName() + " all");
                    // A synthetic break lets protection handlers veto the pickup. This plugin's
                    // onBlockBreak receives it too: clicking a spot another player is holding a
                    // block in cancels the break, sends noBlockBreak and aborts the pickup.
                    BlockBreakEvent breakEvent = new BlockBreakEvent(event.getClickedBlock(), event.getPlayer());
                    Bukkit.getServer().getPluginManager().callEvent(breakEvent);
                    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "ncp unexempt " + event.getPlayer().getName() + " all");
                    
                    if(breakEvent.isCancelled())
                    {
                        return;
                    }
                    
                    // With blockHolding set, onTick will start moving the block on the next tick.
                    players.get(event.getPlayer().getUniqueId()).blockHolding = type;
                    players.get(event.getPlayer().getUniqueId()).blockData = data;
                    players.get(event.getPlayer().getUniqueId()).blockLoc = loc;
                    players.get(event.getPlayer().getUniqueId()).oldBlock = Material.AIR;

                    event.getClickedBlock().setType(Material.AIR);
                    event.getPlayer().playSound(event.getPlayer().getLocation(), Sound.FIZZ, 10.0f, 1.0f);
                    // Blocks an immediate second pickup. perSecond clears it within one second.
                    players.get(event.getPlayer().getUniqueId()).cooldown = 1;
                }
            }
        }
        
        // Neither release checks for the gun in hand. A single click can drop a block and release
        // an entity together, and both need a cooldown of 0.
        if(event.getAction() == Action.RIGHT_CLICK_AIR)
        {
            if(players.get(event.getPlayer().getUniqueId()).blockHolding != Material.AIR)
            {
                if(players.get(event.getPlayer().getUniqueId()).cooldown == 0)
                {
                    dropBlock(event.getPlayer());
                }
            }
            
            //Let go of entity
            if(players.get(event.getPlayer().getUniqueId()).entity)
            {
                if(players.get(event.getPlayer().getUniqueId()).cooldown == 0)
                {
                    players.get(event.getPlayer().getUniqueId()).entity = false;
                }
            }
        }
        
        //Actually shoot the block
        
        if(event.getAction() == Action.LEFT_CLICK_AIR && !denyThrowing)
        {
            //Throw the block
            if(players.get(event.getPlayer().getUniqueId()).blockHolding != Material.AIR)
            {
                // Throws the held block from where onTick placed it.
                Location loc = players.get(event.getPlayer().getUniqueId()).blockLoc;
                Block block = loc.getBlock();

                // The falling block copies the type and data currently at blockLoc rather than
                // blockHolding.
                FallingBlock fallingBlock = loc.getWorld().spawnFallingBlock(loc, block.getType(), block.getData());
                //Supercharged guns throw harder
                if(isGravityGun(event.getPlayer().getItemInHand()) && event.getPlayer().getItemInHand().getType() == Material.GOLD_BARDING)
                {
                    // The gold gun gives twice the unit look vector. Anything else in hand, the
                    // diamond gun included, gives five times.
                    fallingBlock.setVelocity(event.getPlayer().getLocation().getDirection().multiply(2));
                }
                else
                {
                    fallingBlock.setVelocity(event.getPlayer().getLocation().getDirection().multiply(5));
                }
                // The cleanup matches dropBlock, but no cooldown is set, so a right click can pick
                // up a block again at once.
                loc.getBlock().setType(Material.AIR);
                blockLocs.remove(loc);
                players.get(event.getPlayer().getUniqueId()).blockHolding = Material.AIR;
                players.get(event.getPlayer().getUniqueId()).throwing = true;
                event.getPlayer().playSound(event.getPlayer().getLocation(), Sound.EXPLODE, 10.0f, 0.5f);
            }
            //Only push nearby entities away when no entity is being held
            else if(!players.get(event.getPlayer().getUniqueId()).entity)
            {
                //Launch nearby entities away from the player
                if(event.getPlayer().hasPermission("GravityGun.use") && isGravityGun(event.getPlayer().getItemInHand()))
                {
                    // Cancelled only once a push is actually attempted. getNearbyEntities uses a
                    // 10-block box on each axis, not a sphere.
                    event.setCancelled(true);
                    boolean launched = false;
                    
                    Player player = event.getPlayer();
                    for(Entity target : player.getNearbyEntities(10.0, 10.0, 10.0))
                    {
                        if (noCitizens && target.hasMetadata("NPC"))
                        {
                            getLogger().info("blocked");
                            continue;
                        }

                        // A unit vector from the player's eye, not their feet, to the target's
                        // position.
                        final Vector direction = getVector(target).subtract(getVector(player)).normalize();
                        final double x = direction.getX();
                        final double y = direction.getY();
                        final double z = direction.getZ();
                        
                        Location l = target.getLocation().clone();
                        // This yaw and pitch make l.getDirection() equal to -direction, which
                        // faces the target toward the player. The velocity below multiplies that
                        // by -(10 - d)/2, giving direction × (10 - d)/2 away from the player.
                        // Example: a target 4 blocks from the player's feet gets speed 3.
                        l.setYaw(180f - toDegree(Math.atan2(x, z)));
                        l.setPitch(90f - toDegree(Math.acos(y)));
                        target.teleport(l);
                        
                        target.setVelocity(l.getDirection().multiply((10 - (l.distance(player.getLocation()))) / 2 * -1));
                        
                        // The vertical component is then replaced with 1, so every pushed entity
                        // is lifted by the same amount however far away it is.
                        target.setVelocity(target.getVelocity().setY(1));
                        
                        launched = true;
                    }
                    if(launched)
                    {
                        player.getLocation().getWorld().playSound(player.getLocation(), Sound.EXPLODE, 1.0f, 1.5f);
                    }
                    
                    // Returning here skips the held-entity throw below, which cannot apply anyway
                    // because this branch only runs when no entity is held.
                    return;
                }
            }
            
            // Throwing a held entity ignores the cooldown. The hold flag is cleared first, then
            // the entity is found by id in the player's world.
            if(players.get(event.getPlayer().getUniqueId()).entity)
            {
                players.get(event.getPlayer().getUniqueId()).entity = false;

                for(Entity entity : event.getPlayer().getWorld().getEntities())
                {
                    if(entity.getEntityId() == players.get(event.getPlayer().getUniqueId()).entityId)
                    {
                        if(isGravityGun(event.getPlayer().getItemInHand()) && event.getPlayer().getItemInHand().getType() == Material.GOLD_BARDING)
                        {
                            // The gold gun gives 2× the look direction. Any other item gives 5×,
                            // and a creeper thrown that way is also registered so that onTick
                            // detonates it when it lands.
                            entity.setVelocity(event.getPlayer().getLocation().getDirection().multiply(2));
                        }
                        else
                        {
                            //Supercharged bonus
                            entity.setVelocity(event.getPlayer().getLocation().getDirection().multiply(5));
                            if(entity.getType() == EntityType.CREEPER)
                            {
                                creepers.put(entity.getEntityId(), entity.getWorld().getName());
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * "/gg super" needs both GravityGun.get and GravityGun.super to give the diamond gun. Any
     * other arguments, or "super" without that permission, give the gold gun. Returning false for
     * console senders and for players without GravityGun.get makes Bukkit show the command's usage
     * message.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
    {
        if(cmd.getName().equalsIgnoreCase("gg"))
        {
            if(sender instanceof Player)
            {
                if(sender.hasPermission("GravityGun.get"))
                {
                    //Super Charge
                    if(args.length == 1 && args[0].equalsIgnoreCase("super") && sender.hasPermission("GravityGun.super"))
                    {
                        ItemStack item = new ItemStack(Material.DIAMOND_BARDING);
                        ItemMeta meta = item.getItemMeta();
                        meta.setDisplayName("Supercharged GravityGun");
                        item.setItemMeta(meta);
                        ((Player)sender).getInventory().addItem(item);
                        sender.sendMessage(superChargedGet);
                        Location loc = ((Player)sender).getLocation();
                        ((Player)sender).playSound(loc, Sound.ORB_PICKUP, 1.3f, 0.5f);
                    }
                    else
                    {
                        ItemStack item = new ItemStack(Material.GOLD_BARDING);
                        ItemMeta meta = item.getItemMeta();
                        meta.setDisplayName("GravityGun");
                        item.setItemMeta(meta);
                        ((Player)sender).getInventory().addItem(item);
                        sender.sendMessage(get);
                        Location loc = ((Player)sender).getLocation();
                        ((Player)sender).playSound(loc, Sound.ORB_PICKUP, 1.3f, 0.5f);
                    }
                    return true;
                }
                else
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }
        return false;
    }
    
    /**
     * Blocks a player is holding cannot be broken by anyone. This also cancels the synthetic break
     * raised during pickup when the clicked spot is one of them.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event)
    {
        if(blockLocs.contains(event.getBlock().getLocation()))
        {
            event.setCancelled(true);
            event.getPlayer().sendMessage(noBlockBreak);
        }
    }
    
    @EventHandler
    public void onEntityDamage(EntityDamageEvent event)
    {
        // Tests the blocks 2, 1 and 0 above the entity's block against held-block spots using
        // exact equality.
        if(event.getCause() == EntityDamageEvent.DamageCause.SUFFOCATION)
        {
            // Snapped to block coordinates so the comparison with stored block locations can
            // match.
            Location loc = event.getEntity().getLocation().getBlock().getLocation();
            loc.setY(loc.getY() + 2);
            if(blockLocs.contains(loc))
            {
                event.setCancelled(true);
                event.setDamage(0.0);
            }
            // Each check can only set the event to cancelled, never clear it, so a match on any of
            // the three heights is enough.
            loc.setY(loc.getY() - 1);
            if(blockLocs.contains(loc))
            {
                event.setCancelled(true);
                event.setDamage(0.0);
            }
            loc.setY(loc.getY() - 1);
            if(blockLocs.contains(loc))
            {
                event.setCancelled(true);
                event.setDamage(0.0);
            }
            
            //Entities held by a player take no suffocation damage
            for(UUID player : players.keySet())
            {
                if(players.get(player).entity && players.get(player).entityId == event.getEntity().getEntityId())
                {
                    event.setCancelled(true);
                    event.setDamage(0.0);
                }
            }
        }
    }
    
    //Clears block damage of explosions recorded in locations
    @EventHandler
    public void onEntityExplode(EntityExplodeEvent event)
    {
        // The whole list is scanned with Location.equals. World, coordinates, yaw and pitch must
        // all match.
        boolean contains = false;
        for(Location loc : locations)
        {
            if(loc.equals(event.getLocation()))
            {
                contains = true;
            }
        }
        if(contains)
        {
            // An explosion another handler has cancelled is left alone, and its recorded location
            // stays in the list.
            if(!event.isCancelled())
            {
                event.blockList().clear();
                // Removes one equal entry, so repeated explosions at the same point each use up
                // one record.
                locations.remove(event.getLocation());
            }
        }
    }
    
    /**
     * Converts radians to degrees as a float, the type Location's yaw and pitch setters take.
     */
    private float toDegree(double angle)
    {
        return (float) Math.toDegrees(angle);
    }
    
    /**
     * Players are measured from eye height and other entities from their base location, so the
     * push direction starts at the player's eye.
     */
    private Vector getVector(Entity entity)
    {
        if (entity instanceof Player)
        {
            return ((Player) entity).getEyeLocation().toVector();
        }
        return entity.getLocation().toVector();
    }
    
    /**
     * Reads the whole response into one string with line breaks dropped. Any failure returns the
     * string "false", which looks the same as a response whose body is exactly "false".
     */
    public String apiRequest(String request) throws Exception
    {
        String ret = "";
        try
        {
            URL url = new URL(request);
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
            String line;
            while ((line = in.readLine()) != null)
            {
                ret += line;
            }
            in.close();
        }
        catch(Exception ex)
        {
            ret = "false";
        }
        
        return ret;
    }
}
