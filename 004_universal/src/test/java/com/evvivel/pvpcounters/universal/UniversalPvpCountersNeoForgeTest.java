/*
 * Starts the universal mod through the launcher, with the game version chosen by the
 * minecraft.version property and the temporary folder as working directory. A listed version must
 * behave like the plain mod and unpack its nested jar under config, while an unlisted one must
 * fail the launch.
 */
package com.evvivel.pvpcounters.universal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the universal mod through the stand-in's launcher as a given game version, with the
 * temporary folder as the working directory. This module's class path holds no build of the mod
 * itself, so the mod can only come from a nested jar.
 */
class UniversalPvpCountersNeoForgeTest {
    @TempDir
    Path gameDir;

    /**
     * exitCode is 0 for a normal run, or 1 when the mod constructor throws, which the launcher
     * reports and exits on.
     */
    private String play(String version, int exitCode, String... commands) throws IOException, InterruptedException {
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-Dminecraft.version=" + version, "-cp", System.getProperty("java.class.path"),
            "net.minecraft.client.main.Main", UniversalPvpCountersNeoForge.class.getName())
            .directory(gameDir.toFile())
            .redirectErrorStream(true)
            .start();
        try (Writer input = new OutputStreamWriter(game.getOutputStream())) {
            input.write(String.join("\n", commands) + "\n");
        }
        String output = new String(game.getInputStream().readAllBytes());
        assertEquals(exitCode, game.waitFor(), output);
        return output;
    }

    @Test
    void aListedVersionStartsItsNestedBuild() throws Exception {
        // click 1 turns totems off, so the second hud prints nothing drawn.
        String output = play("1.21.1", 0, "give totem_of_undying 3", "hud", "key", "click 1", "hud");
        assertTrue(output.contains("key key.pvp_counters.menu KEYSYM 344 MISC\n"), output);
        assertTrue(output.contains("text 6 6 #FFF4D35E Totems: 3\nscreen PvP Counters (game keeps running)\n"
            + "button 1: OFF\nnothing drawn\n"), output);
        // The nested build for 1.21.1 is copied out under config before loading.
        assertTrue(Files.isRegularFile(gameDir.resolve("config/pvp-counters-neoforge-universal/pvp-counters-neoforge-1.21.1-1.0.0.jar")));
        // The leading newline pins a whole key, so another key ending in totems cannot match.
        assertTrue(Files.readString(gameDir.resolve("config/pvp-counters-neoforge.properties")).contains("\ntotems=false\n"));
    }

    @Test
    void anUnlistedVersionFailsNamingIt() throws Exception {
        // No commands are sent; the launch itself must fail for 1.20.4.
        String output = play("1.20.4", 1);
        assertTrue(output.contains("java.lang.IllegalStateException: "
            + "PvP Counters NeoForge Universal does not include support for Minecraft 1.20.4\n"), output);
    }
}
