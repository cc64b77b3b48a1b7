/*
 * Drives the plug-in through the Server class under stubs. Each test writes a config.yml into a
 * fresh temporary root, starts a Server that loads the compiled classes from target/classes, feeds
 * it action lines and checks the captured console text. Every run ends with stop at the end of
 * input, which disables the plug-in. output() fails any test whose log holds an "error:" line,
 * which Server prints when an action throws. Entity numbers in the lines follow creation order, so
 * the first player to join is entity 1.
 */
package com.valnoria.GravityGun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job through the stand-in server, which loads the plug-in from target/classes and is fed
 * action lines.
 */
class GravityGunTest
{
    /**
     * A fresh folder for each test, so configs and plug-in data never carry over from one test to
     * the next.
     */
    @TempDir
    File root;
    Path config;
    /**
     * Collects everything the Server prints; start() clears it, so output() sees only the latest
     * server's text.
     */
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * Every test starts with a config that names only the update URL, so every other setting takes
     * the plug-in's default.
     */
    @BeforeEach
    void pointUpdateUrlAtStandIn() throws Exception
    {
        settings("");
    }

    /**
     * Overwrites config.yml with the update URL line followed by lines, and the next start reads
     * it. The URL is a file: URI resolved against the working directory, so the tests must run
     * from the project folder.
     */
    void settings(String lines) throws Exception
    {
        config = root.toPath().resolve("plugins/GravityGun/config.yml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "UpdateURL: " + new File("stubs/update/version").toURI() + "\n" + lines);
    }

    /**
     * Each call builds a new Server, which also replaces Bukkit's static server, and enables the
     * plug-in before returning.
     */
    Server start() throws Exception
    {
        out.reset();
        return new Server(root, new PrintStream(out, true, StandardCharsets.UTF_8)).start(new File("target/classes"));
    }

    String output()
    {
        String text = out.toString(StandardCharsets.UTF_8);
        // Server catches any RuntimeException from an action and prints "error: ", so this check
        // turns a swallowed failure into a test failure.
        assertFalse(text.contains("error:"), text);
        return text;
    }

    /**
     * The reader's end counts as stop, so the plug-in is already disabled when the output is
     * checked.
     */
    String run(String... lines) throws Exception
    {
        start().run(new BufferedReader(new StringReader(String.join("\n", lines))));
        return output();
    }

    /**
     * The first run must keep the written URL and add the default keys; after the file is deleted,
     * enable must write the defaults, including the default URL.
     */
    @Test
    void enableMergesAndWritesConfig() throws Exception
    {
        run();
        String merged = Files.readString(config);
        assertTrue(merged.contains("UpdateURL: file:") && merged.contains("NoCitizens: true") && merged.contains("Prefix: '&6[GravityGun] '"), merged);
        Files.delete(config);
        run();
        assertTrue(Files.readString(config).contains("UpdateURL: http://download.example/"));
    }

    /**
     * Alice is op and gets both guns. Carol holds only GravityGun.get and gets a plain gun even
     * for "super". Bob has no permission and, like the console, gets the usage text. The world
     * dumps show the held item: GOLD_BARDING in slot 0, DIAMOND_BARDING in slot 1.
     */
    @Test
    void ggGivesGunsOrUsage() throws Exception
    {
        String out = run("op Alice", "join Alice", "Alice /gg", "Alice /gg super", "perm Carol GravityGun.get", "join Carol", "Carol /gg super", "join Bob", "Bob /gg", "/gg", "world", "Alice slot 1", "world");
        assertTrue(out.contains("Alice: \u00a76[GravityGun] \u00a7aYou got a GravityGun!\nAlice hears ORB_PICKUP\nAlice: \u00a76[GravityGun] \u00a7bYou got a Supercharged GravityGun!\nAlice hears ORB_PICKUP\n"), out);
        assertTrue(out.contains("Alice holding GOLD_BARDING GravityGun") && out.contains("Alice holding DIAMOND_BARDING Supercharged GravityGun"), out);
        assertTrue(out.contains("Carol: \u00a76[GravityGun] \u00a7aYou got a GravityGun!") && out.contains("Carol holding GOLD_BARDING GravityGun"), out);
        assertTrue(out.contains("Bob: /gg [super]") && out.contains("console: /gg [super]") && !out.contains("Bob holding GOLD"), out);
    }

    /**
     * The first tick runs the async check, and the join then schedules the notice 20 ticks ahead,
     * so 19 ticks show nothing and 20 show it, to the op Alice only.
     */
    @Test
    void updateNoticeReachesOpsWithANewerVersion() throws Exception
    {
        String out = run("op Alice", "tick", "join Alice", "join Bob", "tick 19");
        assertFalse(out.contains("has an update"));
        out = run("op Alice", "tick", "join Alice", "join Bob", "tick 20");
        assertTrue(out.contains("Alice: \u00a76GravityGun has an update!"), out);
        assertFalse(out.contains("Bob:"), out);

        // Rewritten without settings(), so the URL is the only key, and a version file holding 1.0
        // must count as no update.
        Path same = root.toPath().resolve("same");
        Files.writeString(same, "1.0\n");
        Files.writeString(config, "UpdateURL: " + same.toUri() + "\n");
        assertFalse(run("op Alice", "tick", "join Alice", "tick 20").contains("has an update"));
    }

    /**
     * stop disables the plug-in before the first tick, so the check scheduled by onStart must
     * never run. The Server keeps the join listener registered, so a notice would still appear if
     * the flag had been set.
     */
    @Test
    void disableStopsTheUpdateCheck() throws Exception
    {
        Server server = start();
        server.action("stop");
        for (String line : new String[] {"op Alice", "tick", "join Alice", "tick 20"})
        {
            server.action(line);
        }
        assertFalse(output().contains("has an update"));
    }

    @Test
    void pickUpCarryProtectAndDropABlock() throws Exception
    {
        // Alice faces +z (yaw 0), so the held block is expected three blocks ahead: 10.5+0, 64,
        // 10.5+3 floors to 10 64 13. Turned to yaw 90 she faces -x, giving 7 64 10, which the
        // STONE fills, so the block rises to 7 65 10. Pig 2 beside the held block is spared
        // suffocation, while pig 3, lower down, takes the damage.
        String out = run("op Alice", "join Alice 10.5 64 10.5", "Alice /gg", "set 12 64 12 STONE 3", "Alice right-click 12 64 12", "tick", "world",
                "Alice break 10 64 13", "spawn PIG 10 63 13", "spawn PIG 10 60 13", "suffocate 2", "suffocate 3",
                "Alice move 10.5 64 10.5 90 0", "set 7 64 10 STONE", "tick 20", "world", "Alice right-click", "world");
        // Alice, entity 1, is the first entity each world dump prints after its block lines, so
        // parts[i] holds the block lines of the i-th dump.
        String[] parts = out.split("entity 1 PLAYER");
        // No ncp command exists, so the console answers "Unknown command" to the plug-in's exempt
        // and unexempt calls around the pickup; then FIZZ plays and the click is cancelled.
        assertTrue(out.contains("console: Unknown command: ncp exempt Alice all\nconsole: Unknown command: ncp unexempt Alice all\nAlice hears FIZZ\nAlice right-click 12 64 12: cancelled"), out);
        assertTrue(parts[0].contains("block STONE:3 at 10.0 64.0 13.0") && !parts[0].contains("12.0 64.0 12.0"), parts[0]);
        assertTrue(out.contains("Alice: \u00a76[GravityGun] \u00a7cThis block is being held by a GravityGun.\nAlice break 10 64 13: cancelled"), out);
        assertTrue(out.contains("suffocate 2: cancelled\n3 takes 1.0 suffocation damage"), out);
        assertTrue(parts[1].contains("block STONE:3 at 7.0 65.0 10.0") && !parts[1].contains("at 10.0 64.0 13.0"), parts[1]);
        assertTrue(out.contains("falling block STONE:3 at 7.0 65.0 10.0 is entity 4\nAlice hears ENDERDRAGON_HIT"), out);
        assertTrue(parts[2].contains("block STONE:0 at 7.0 64.0 10.0") && !parts[2].contains("\nblock STONE:3"), parts[2]);

        // Once the holder quits, a break at the held spot must go through and leave no block
        // there.
        out = run("op Alice", "join Alice 10 64 10", "Alice /gg", "Alice right-click 10 63 12", "tick", "quit Alice", "join Bob", "Bob break 10 64 13", "world");
        assertFalse(out.contains("Bob break 10 64 13: cancelled") || out.contains("\nblock STONE:0 at 10.0 64.0 13.0"), out);
    }

    /**
     * Alice is refused the chest, and Bob lacks the block permission. Alice's pickup of 10 63 11
     * must be the only FIZZ: her next right-click, inside the cooldown, changes nothing, and
     * switching to slot 1 drops the held block as falling block entity 3 at 10 64 13.
     */
    @Test
    void blockRefusalsCooldownAndTheGunLeavingTheHand() throws Exception
    {
        Server server = start();
        for (String line : new String[] {"op Alice", "join Alice 10 64 10", "Alice /gg", "set 12 64 12 CHEST", "Alice right-click 12 64 12",
                "perm Bob GravityGun.use", "perm Bob GravityGun.get", "join Bob 0 64 0", "Bob /gg", "Bob right-click 0 63 5",
                "Alice right-click 10 63 11", "Alice right-click 10 63 12", "tick", "Alice slot 1", "tick", "world"})
        {
            server.action(line);
        }
        assertTrue(output().contains("\nentity 3 FALLING_BLOCK at 10.0 64.0 13.0"), output());
        // Cancels every block break, and with it the test expects the pickup of 11 63 11 after the
        // cooldown to be refused.
        server.getPluginManager().registerEvents(new Listener()
        {
            @EventHandler
            void veto(BlockBreakEvent event)
            {
                event.setCancelled(true);
            }
        }, null);
        for (String line : new String[] {"tick 20", "Alice slot 0", "Alice right-click 11 63 11", "world"})
        {
            server.action(line);
        }
        String out = output();
        assertTrue(out.contains("Alice: \u00a76[GravityGun] \u00a7cThis block cannot be picked up.") && out.contains("block CHEST:0 at 12.0 64.0 12.0"), out);
        assertTrue(out.contains("Bob: \u00a76[GravityGun] \u00a7cYou may not pick up blocks.") && !out.contains("at 0.0 63.0 5.0"), out);
        // The -1 limit keeps trailing empty pieces, so the piece count minus one is the number of
        // FIZZ.
        assertEquals(1, out.split("FIZZ", -1).length - 1, out);
        assertFalse(out.contains("at 10.0 63.0 12.0") || out.contains("at 11.0 63.0 11.0"), out);
    }

    /**
     * The plain gun throws at 2 and the supercharged one at 5, along Alice's +z look. Entity 2
     * goes from 10 64 13 at 0 0 2, and entity 3 goes from 10 65 13, raised over the STONE set at
     * 10 64 13, at 0 0 5.
     */
    @Test
    void throwBlocksAtTheGunsSpeeds() throws Exception
    {
        String out = run("op Alice", "join Alice 10 64 10", "Alice /gg", "Alice /gg super", "Alice right-click 10 63 12", "Alice right-click 10 63 11", "tick", "Alice left-click",
                "tick 20", "Alice slot 1", "Alice right-click 10 63 11", "set 10 64 13 STONE", "tick", "Alice left-click", "world");
        // Pieces minus two equal to 1 means exactly two FIZZ, so the right-click on 10 63 11
        // inside the cooldown must pick nothing up.
        assertEquals(1, out.split("FIZZ", -1).length - 2, out);
        assertTrue(out.contains("falling block STONE:0 at 10.0 64.0 13.0 is entity 2\nAlice hears EXPLODE"), out);
        assertTrue(out.contains("entity 2 FALLING_BLOCK at 10.0 64.0 13.0 velocity 0.0 0.0 2.0") && out.contains("entity 3 FALLING_BLOCK at 10.0 65.0 13.0 velocity 0.0 0.0 5.0"), out);
        assertTrue(out.contains("block STONE:0 at 10.0 64.0 13.0"), out);

        // With DenyThrowing, a left-click must spawn no falling block and play no EXPLODE.
        settings("DenyThrowing: true\n");
        out = run("op Alice", "join Alice 10 64 10", "Alice /gg", "Alice right-click 10 63 12", "tick", "Alice left-click");
        assertFalse(out.contains("falling block") || out.contains("EXPLODE"), out);
    }

    /**
     * Pig 2 is pulled to 0 64 3, three blocks ahead, with zero velocity and no suffocation, and a
     * STONE set there lifts it to 0 65 3. After release it stays put for 40 ticks, and a
     * right-click in the air doesn't grab it again. Grabbed again and thrown at once, it keeps 0
     * 65 3 and gets -2 0 0, because yaw 90 gives the direction (-1, 0, 0) and the plain gun's
     * speed is 2.
     */
    @Test
    void grabCarryReleaseAndThrowACreature() throws Exception
    {
        String out = run("op Alice", "join Alice 0 64 0", "Alice /gg", "spawn PIG 5 64 5", "Alice right-click-entity 2", "tick", "world", "suffocate 2",
                "set 0 64 3 STONE", "tick", "world", "Alice right-click", "tick 40", "world", "Alice right-click", "Alice move 0 64 0 90 0", "tick 40", "world",
                "Alice right-click-entity 2", "Alice left-click", "tick", "world");
        String[] parts = out.split("entity 1 PLAYER");
        assertTrue(parts[1].contains("entity 2 PIG at 0.0 64.0 3.0 velocity 0.0 0.0 0.0") && out.contains("suffocate 2: cancelled"), out);
        assertTrue(parts[2].contains("entity 2 PIG at 0.0 65.0 3.0") && parts[3].contains("entity 2 PIG at 0.0 65.0 3.0"), out);
        assertTrue(parts[4].contains("entity 2 PIG at 0.0 65.0 3.0"), parts[4]);
        assertTrue(parts[5].contains("entity 2 PIG at 0.0 65.0 3.0 velocity -2.0 0.0 0.0"), parts[5]);
    }

    /**
     * Bob is refused pig 2 for creatures, and Alice is refused pig 4, whose sixth spawn word sets
     * NPC metadata. Alice's left-click, facing +z, pushes pig 2 ahead and leaves pig 4 behind her
     * still, and Bob hears the EXPLODE too because the world plays sounds to every player.
     */
    @Test
    void creatureRefusalsAndPush() throws Exception
    {
        String out = run("perm Bob GravityGun.use", "perm Bob GravityGun.get", "join Bob", "Bob /gg", "spawn PIG 0 64 4", "Bob right-click-entity 2",
                "op Alice", "join Alice 0 64 0", "Alice /gg", "spawn PIG 0 64 -4 npc", "Alice right-click-entity 4", "Alice left-click", "world");
        assertTrue(out.contains("Bob: \u00a76[GravityGun] \u00a7cYou may not pick up creatures.") && out.contains("Alice: \u00a76[GravityGun] \u00a7cYou may not pick up NPCs."), out);
        assertTrue(out.contains("Alice hears EXPLODE") && out.contains("Bob hears EXPLODE"), out);
        assertTrue(out.contains("entity 2 PIG at 0.0 64.0 4.0 velocity 0.0 1.0 2.78") && out.contains("\nentity 4 PIG at 0.0 64.0 -4.0 velocity 0.0 0.0 0.0"), out);

        // With NoCitizens false, the NPC pig can be grabbed; it is entity 2 this time because
        // Alice joined first.
        settings("NoCitizens: false\n");
        out = run("op Alice", "join Alice 0 64 0", "Alice /gg", "spawn PIG 0 64 -4 npc", "Alice right-click-entity 2", "tick", "world");
        assertTrue(out.contains("entity 2 PIG at 0.0 64.0 3.0"), out);
    }

    /**
     * Lightning six blocks from Alice leaves the plain gun, and lightning five blocks away
     * supercharges it. The creeper is entity 4, moves at 0 0 5 when thrown with the supercharged
     * gun, and on the next tick explodes at its spot and is gone. CreeperDamage false must leave
     * the explosion destroying no blocks.
     */
    @Test
    void lightningSuperchargesAndThrownCreepersExplode() throws Exception
    {
        String[] lines = {"op Alice", "join Alice 0 64 0", "Alice /gg", "lightning 6 64 0", "world", "lightning 5 64 0", "world", "spawn CREEPER 0 64 3",
            "Alice left-click", "Alice right-click-entity 4", "tick", "Alice left-click", "world", "tick", "world"};
        String out = run(lines);
        String[] parts = out.split("entity 1 PLAYER");
        assertTrue(parts[1].contains("holding GOLD_BARDING GravityGun") && parts[2].contains("holding DIAMOND_BARDING Supercharged GravityGun"), out);
        assertTrue(parts[3].contains("entity 4 CREEPER at 0.0 64.0 3.0 velocity 0.0 0.0 5.0"), out);
        assertTrue(out.contains("explosion at 0.0 64.0 3.0 destroyed 47 blocks") && !parts[4].contains("CREEPER"), out);

        settings("CreeperDamage: false\n");
        assertTrue(run(lines).contains("explosion at 0.0 64.0 3.0 destroyed 0 blocks"));
    }
}
