/*
 * Runs the mod end to end in a separate JVM. A test may first write the mod's properties file into
 * a fresh game folder; play then starts net.minecraft.client.main.Main with the mod class, feeds
 * it one command per line and returns all it printed. Assertions match exact draw lines or read
 * the saved properties back. Every play is a new process, so only the config file carries settings
 * from one run to the next.
 */
package com.evvivel.pvpcounters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Plays the mod through the stand-in's launcher, one game a run, with the temporary folder as the
 * game directory. 002 and 003 run this same source against their own build.
 */
class PvpCountersNeoForgeTest {
    /**
     * JUnit makes a fresh empty folder per test. It becomes the child's working directory, which
     * the launcher takes as the game directory, so config/ lands here.
     */
    @TempDir
    Path gameDir;

    /**
     * Uses the running JDK's java and this class path, so the child sees the launcher and the mod.
     * stderr is merged into the returned text.
     */
    private String play(String... commands) throws IOException, InterruptedException {
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main",
            "com.evvivel.pvpcounters.PvpCountersNeoForge")
            .directory(gameDir.toFile())
            .redirectErrorStream(true)
            .start();
        // Closing stdin makes the launcher's readLine return null so the game exits; without it
        // readAllBytes would wait forever.
        try (Writer input = new OutputStreamWriter(game.getOutputStream())) {
            input.write(String.join("\n", commands) + "\n");
        }
        // Draining output before waitFor keeps a full pipe from stalling the child.
        String output = new String(game.getInputStream().readAllBytes());
        assertEquals(0, game.waitFor(), output);
        return output;
    }

    private void writeConfig(String lines) throws IOException {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/pvp-counters-neoforge.properties"), lines);
    }

    private Properties readConfig() throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(gameDir.resolve("config/pvp-counters-neoforge.properties"))) {
            properties.load(reader);
        }
        return properties;
    }

    @Test
    void startRegistersTheMenuKeyOnRightShift() throws Exception {
        assertTrue(play().contains("key key.pvp_counters.menu KEYSYM 344 MISC\n"));
    }

    @Test
    void hudDrawsARowPerHeldItemInCounterOrder() throws Exception {
        // give fills the lowest empty slot, so pearls go to 0 and totems to 1, and slot 40 is the
        // offhand: totems total 3 and are still drawn first. Rows are 14 high from y 3, and each
        // box is 6 wider than its text at 6 px a character: Totems: 3 is 54 px, box 3 to 63.
        String output = play("give ender_pearl 16", "give totem_of_undying 2", "give totem_of_undying 1 40", "hud");
        assertTrue(output.contains("fill 3 3 63 17 #66000000\n"
            + "text 6 6 #FFF4D35E Totems: 3\n"
            + "fill 3 17 69 31 #66000000\n"
            + "text 6 20 #FF41D6B3 Pearls: 16\n"), output);
        assertFalse(output.contains("Gaps"), output);
    }

    @Test
    void warningMarksCountsAtOrBelowTheThresholdAndShowsAWatchedItemAtZero() throws Exception {
        writeConfig("totems.warning=2\ngaps.warning=1\npearls.warning=3\n");
        String output = play("give totem_of_undying 2", "give ender_pearl 4", "hud");
        // Totems 2 meets its threshold 2, so the mark goes at 6 + 54 + 6 = 66 and the box widens
        // to 75. Gaps, held 0 under threshold 1, still get a row. Pearls 4 stay above 3.
        assertTrue(output.contains("fill 3 3 75 17 #66000000\n"
            + "text 6 6 #FFF4D35E Totems: 2\n"
            + "text 66 6 #FFFF3030 !\n"
            + "fill 3 17 63 31 #66000000\n"
            + "text 6 20 #FFFFC83D Gaps: 0\n"
            + "text 54 20 #FFFF3030 !\n"
            + "fill 3 31 63 45 #66000000\n"
            + "text 6 34 #FF41D6B3 Pearls: 4\n"), output);
    }

    @Test
    void hotbarOnlyCountsSlotsZeroToEight() throws Exception {
        writeConfig("totems.hotbar=true\n");
        // Slots 0 and 8 give 1 each; the 5 in slot 9 are ignored, total 2.
        String output = play("give totem_of_undying 1 0", "give totem_of_undying 1 8", "give totem_of_undying 5 9", "hud");
        assertTrue(output.contains("text 6 6 #FFF4D35E Totems: 2\n"), output);
    }

    @Test
    void hudIsHiddenWhileF1HidesTheGui() throws Exception {
        String output = play("give totem_of_undying 1", "f1", "hud", "f1", "hud");
        assertTrue(output.contains("hideGui true\nnothing drawn\nhideGui false\nfill 3 3"), output);
    }

    @Test
    void rightShiftOpensTheMenuOverTheRunningGame() throws Exception {
        // Tail trace: a second key press leaves the menu open, and esc closes it. Then e opens the
        // inventory and key over it changes nothing. After esc, key opens the menu again.
        String output = play("key", "screen", "key", "esc", "e", "key", "esc", "key");
        // The game draws the background once, before the panel.
        assertTrue(output.contains("screen PvP Counters (game keeps running)\nbackground\nfill 60 38 420 304 #DD101014\n"), output);
        assertTrue(output.contains("text 72 48 #FFF4D35E PvP Counters\n"), output);
        // The widgets draw after the last row of the panel.
        assertTrue(output.contains("text 74 275 #FFFF4D5E Anchors\nfill 186 72 240 90 #FF000000\n"), output);
        assertTrue(output.endsWith("screen PvP Counters (game keeps running)\n"
            + "screen none\nscreen Inventory (pauses the game)\nscreen Inventory (pauses the game)\n"
            + "screen none\nscreen PvP Counters (game keeps running)\n"), output);
    }

    @Test
    void menuChangesShowInTheButtonTheHudAndTheFile() throws Exception {
        // Pearls sit in slot 20, outside the hotbar. click 1 turns totems off, click 8 sets pearls
        // to hotbar only, and type 4 2 sets the pearl threshold to 2.
        String output = play("give totem_of_undying 3", "give ender_pearl 2 20", "key", "click 1", "click 8", "type 4 2",
            "screen", "esc", "hud");
        assertTrue(output.contains("button 1: OFF\nbutton 8: ON\nbox 4: 2\n"), output);
        assertTrue(output.contains("text 74 77 #FFFF7777 Totems\n"), output);
        // Totems are off, and the pearls outside the hotbar no longer count.
        assertTrue(output.endsWith("screen none\n"
            + "fill 3 3 75 17 #66000000\ntext 6 6 #FF41D6B3 Pearls: 0\ntext 66 6 #FFFF3030 !\n"), output);
        Properties config = readConfig();
        assertEquals("false", config.getProperty("totems"));
        assertEquals("true", config.getProperty("pearls.hotbar"));
        assertEquals("2", config.getProperty("pearls.warning"));
        // No config existed before, so the mod wrote all 30 keys, not only the three changed.
        assertEquals(30, config.size());
    }

    @Test
    void warningBoxTakesUpToThreeDigitsAndEmptyIsZero() throws Exception {
        // abc and -5 fail the filter and keep the old value; 12345 is cut to three characters; an
        // empty box is saved as 0.
        String output = play("key", "type 1 abc", "type 1 12345", "type 1 -5", "type 1");
        assertTrue(output.contains("box 1: 0\nbox 1: 123\nbox 1: 123\nbox 1: \n"), output);
        assertEquals("0", readConfig().getProperty("totems.warning"));
    }

    @Test
    void settingsLastUntilTheNextStart() throws Exception {
        // The second run is a new process, so its HUD reflects the saved file: totems stay hidden,
        // and apples in slot 9 don't count, giving a marked Gaps: 0.
        play("key", "click 1", "type 2 4", "click 4");
        String output = play("give totem_of_undying 1", "give golden_apple 2 9", "hud");
        assertTrue(output.endsWith("fill 3 3 63 17 #66000000\n"
            + "text 6 6 #FFFFC83D Gaps: 0\ntext 54 6 #FFFF3030 !\n"), output);
    }

    @Test
    void loadConfigTurnsAnythingButTrueOffAndBadWarningsToZero() throws Exception {
        // yes turns totems off while TRUE keeps gaps on. on leaves pearls.hotbar off, so the pearl
        // in slot 30 counts. Bad warnings read as 0, so counts of 1 get no mark.
        writeConfig("totems=yes\ngaps=TRUE\ngaps.warning=-4\npearls.warning=abc\npearls.hotbar=on\n");
        String output = play("give totem_of_undying 1", "give golden_apple 1", "give ender_pearl 1 30", "hud", "key", "screen");
        assertTrue(output.contains("fill 3 3 51 17 #66000000\ntext 6 6 #FFFFC83D Gaps: 1\n"
            + "fill 3 17 63 31 #66000000\ntext 6 20 #FF41D6B3 Pearls: 1\nscreen"), output);
        // The warning boxes of gaps and pearls show the threshold each was read as.
        assertTrue(output.contains("text 382 99 #FFFFFFFF 0\n"), output);
        assertTrue(output.contains("text 382 143 #FFFFFFFF 0\n"), output);
    }
}
