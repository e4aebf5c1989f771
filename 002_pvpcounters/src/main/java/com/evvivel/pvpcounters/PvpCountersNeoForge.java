/*
 * A NeoForge client mod that draws a list of PvP item counts from the player's inventory in the
 * top-left corner of the HUD. It also provides a Right Shift menu for switching each counter on or
 * off, limiting it to the hotbar, and setting a warning threshold. The constructor loads the saved
 * properties file and then hooks key registration into the mod bus and tick and HUD rendering into
 * the game bus. All settings live as mutable fields on the Counter constants, which the HUD
 * renderer, the menu and the config load and save code all share. Each change made in the menu
 * rewrites the whole config file at once.
 */
package com.evvivel.pvpcounters;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Map;
import java.util.Properties;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

@Mod(PvpCountersNeoForge.MOD_ID)
public class PvpCountersNeoForge {
    public static final String MOD_ID = "pvp_counters";
    /**
     * Top-left origin of the HUD list in pixels; each visible row moves down by LINE_HEIGHT.
     */
    private static final int X = 6;
    private static final int Y = 6;
    /**
     * The row background runs from y-3 to y+11, which is 14 pixels tall, so rows spaced by 14
     * touch without overlapping.
     */
    private static final int LINE_HEIGHT = 14;
    private static final int TEXT_COLOR = 0xfff4d35e;
    /**
     * Colours are ARGB; an alpha of 0x66 gives a translucent backdrop behind the HUD text.
     */
    private static final int BACKGROUND_COLOR = 0x66000000;
    private static final int MENU_BACKGROUND_COLOR = 0xdd101014;
    private static final int MENU_BORDER_COLOR = 0xfff4d35e;
    /**
     * Stays null until registerKeyMappings runs, which is why clientTick checks it before use.
     */
    private static KeyMapping openMenuKey;

    /**
     * Config is loaded before any listener is added, so the first rendered frame already uses the
     * saved settings.
     */
    public PvpCountersNeoForge(IEventBus modEventBus) {
        loadConfig();
        modEventBus.addListener(ClientEvents::registerKeyMappings);
        NeoForge.EVENT_BUS.addListener(ClientEvents::clientTick);
        NeoForge.EVENT_BUS.addListener(ClientEvents::renderHud);
    }

    private static class ClientEvents {
        public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
            openMenuKey = createKeyMapping();
            event.register(openMenuKey);
        }

        /**
         * The while loop drains every queued press in one tick; with two presses queued, the first
         * opens the menu and the second finds a screen open and does nothing.
         */
        public static void clientTick(ClientTickEvent.Post event) {
            Minecraft client = Minecraft.getInstance();
            // Skips the tick when the key is not yet registered or no world is loaded, so presses
            // stay queued until then.
            if (openMenuKey == null || client.player == null) {
                return;
            }

            while (openMenuKey.consumeClick()) {
                if (client.screen == null) {
                    client.setScreen(new CounterMenuScreen());
                }
            }
        }

        public static void renderHud(RenderGuiEvent.Post event) {
            PvpCountersNeoForge.renderHud(event.getGuiGraphics());
        }
    }

    // Older versions take a String category, newer ones a KeyMapping.Category.
    private static KeyMapping createKeyMapping() {
        // The String-category constructor is tried first; if getConstructor throws, the fallback
        // reads the static MISC field of the nested Category class. If both lookups fail, the
        // IllegalStateException propagates out of key registration.
        try {
            Constructor<KeyMapping> constructor = KeyMapping.class.getConstructor(String.class, InputConstants.Type.class, int.class, String.class);
            return constructor.newInstance(
                    "key.pvp_counters.menu",
                    InputConstants.Type.KEYSYM,
                    GLFW.GLFW_KEY_RIGHT_SHIFT,
                    "key.categories.misc");
        } catch (ReflectiveOperationException ignored) {
            try {
                Class<?> categoryClass = Class.forName("net.minecraft.client.KeyMapping$Category");
                Object misc = categoryClass.getField("MISC").get(null);
                Constructor<KeyMapping> constructor = KeyMapping.class.getConstructor(String.class, InputConstants.Type.class, int.class, categoryClass);
                return constructor.newInstance(
                        "key.pvp_counters.menu",
                        InputConstants.Type.KEYSYM,
                        GLFW.GLFW_KEY_RIGHT_SHIFT,
                        misc);
            } catch (ReflectiveOperationException failed) {
                throw new IllegalStateException("Could not create PvP Counters key mapping", failed);
            }
        }
    }

    /**
     * Counters are drawn in enum order, and hidden or skipped rows leave no gap because y only
     * advances for rows that are drawn.
     */
    private static void renderHud(GuiGraphicsExtractor context) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || isHudHidden(client)) {
            return;
        }

        int y = Y;
        for (Counter counter : Counter.values()) {
            if (!counter.enabled) {
                continue;
            }

            int count = countItem(client.player.getInventory(), counter.item, counter.hotbarOnly);
            // A counter at zero is hidden only when it has no warning. With threshold 3 and no
            // items, the row still shows "Totems: 0 !".
            if (count <= 0 && counter.warningThreshold <= 0) {
                continue;
            }

            // A warning needs a positive threshold and a count at or below it. With threshold 2, 3
            // items give no mark while 2 or fewer add a red "!".
            boolean shouldWarn = counter.warningThreshold > 0 && count <= counter.warningThreshold;
            String value = counter.label + ": " + count;
            // The width includes " !" whenever the mark is shown, so the background box also
            // covers it.
            int labelWidth = client.font.width(value + (shouldWarn ? " !" : ""));
            context.fill(X - 3, y - 3, X + labelWidth + 3, y + 11, BACKGROUND_COLOR);
            context.text(client.font, value, X, y, counter.color, true);
            if (shouldWarn) {
                // The mark is placed at the width of the value plus a space, so it sits right
                // after the text drawn on the line above.
                context.text(client.font, "!", X + client.font.width(value + " "), y, 0xffff3030, true);
            }
            y += LINE_HEIGHT;
        }
    }

    /**
     * Sums the stack sizes of matching stacks. Hotbar mode scans only slots 0 to 8, and Math.min
     * keeps the scan inside smaller containers.
     */
    private static int countItem(Inventory inventory, Item item, boolean hotbarOnly) {
        int count = 0;
        int size = hotbarOnly ? Math.min(9, inventory.getContainerSize()) : inventory.getContainerSize();
        for (int slot = 0; slot < size; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.is(item)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    // The field name differs between mappings, so it is looked up by both names.
    private static boolean isHudHidden(Minecraft client) {
        // getField finds public fields only, and the first name that resolves wins. If neither
        // name exists, the HUD counts as visible.
        try {
            Field hideGuiField = client.options.getClass().getField("hideGui");
            return hideGuiField.getBoolean(client.options);
        } catch (ReflectiveOperationException ignored) {
        }

        try {
            Field hideGuiField = client.options.getClass().getField("hudHidden");
            return hideGuiField.getBoolean(client.options);
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    /**
     * A missing or unreadable file leaves the enum defaults in place: enabled, no warning, whole
     * inventory. Each counter reads three keys: its id, id.warning and id.hotbar.
     */
    private static void loadConfig() {
        Path configPath = getConfigPath();
        if (!Files.exists(configPath)) {
            return;
        }

        Properties properties = new Properties();
        try (BufferedReader reader = Files.newBufferedReader(configPath)) {
            properties.load(reader);
        } catch (IOException ignored) {
            return;
        }

        for (Counter counter : Counter.values()) {
            String value = properties.getProperty(counter.id);
            if (value != null) {
                // Boolean.parseBoolean treats any value other than "true" (case-insensitive) as
                // false, so a mistyped value disables the counter.
                counter.enabled = Boolean.parseBoolean(value);
            }

            String warningValue = properties.getProperty(counter.id + ".warning");
            if (warningValue != null) {
                try {
                    // Negative values clamp to 0, so "totems.warning=-5" becomes 0, and text that
                    // is not a number also becomes 0.
                    counter.warningThreshold = Math.max(0, Integer.parseInt(warningValue));
                } catch (NumberFormatException ignored) {
                    counter.warningThreshold = 0;
                }
            }

            String hotbarValue = properties.getProperty(counter.id + ".hotbar");
            if (hotbarValue != null) {
                counter.hotbarOnly = Boolean.parseBoolean(hotbarValue);
            }
        }
    }

    /**
     * Writes all three keys for every counter and replaces the whole file. Write errors are
     * ignored, so the settings then last only in memory.
     */
    private static void saveConfig() {
        Properties properties = new Properties();
        for (Counter counter : Counter.values()) {
            properties.setProperty(counter.id, Boolean.toString(counter.enabled));
            properties.setProperty(counter.id + ".warning", Integer.toString(counter.warningThreshold));
            properties.setProperty(counter.id + ".hotbar", Boolean.toString(counter.hotbarOnly));
        }

        Path configPath = getConfigPath();
        try {
            // Creates the config folder if it is missing, because newBufferedWriter fails when the
            // parent directory does not exist.
            Files.createDirectories(configPath.getParent());
            try (BufferedWriter writer = Files.newBufferedWriter(configPath)) {
                properties.store(writer, "PvP Counter item toggles");
            }
        } catch (IOException ignored) {
        }
    }

    private static Path getConfigPath() {
        return Minecraft.getInstance().gameDirectory.toPath()
                .resolve("config")
                .resolve("pvp-counters-neoforge.properties");
    }

    /**
     * Enum order sets the row order in both the HUD and the menu. The mutable fields below are the
     * live settings shared by every part of the mod.
     */
    private enum Counter {
        TOTEMS("totems", "Totems", Items.TOTEM_OF_UNDYING, 0xfff4d35e),
        GAPS("gaps", "Gaps", Items.GOLDEN_APPLE, 0xffffc83d),
        EGAPS("egaps", "Egaps", Items.ENCHANTED_GOLDEN_APPLE, 0xffff66d8),
        PEARLS("pearls", "Pearls", Items.ENDER_PEARL, 0xff41d6b3),
        XP("xp", "XP", Items.EXPERIENCE_BOTTLE, 0xff79ff4d),
        COBWEBS("cobwebs", "Cobwebs", Items.COBWEB, 0xffe8e8e8),
        CRYSTALS("crystals", "Crystals", Items.END_CRYSTAL, 0xffff8cff),
        OBSIDIAN("obsidian", "Obsidian", Items.OBSIDIAN, 0xff7b5cff),
        GLOWSTONE("glowstone", "Glowstone", Items.GLOWSTONE, 0xffffd95a),
        ANCHORS("anchors", "Anchors", Items.RESPAWN_ANCHOR, 0xffff4d5e);

        private final String id;
        private final String label;
        private final Item item;
        private final int color;
        private boolean enabled = true;
        private int warningThreshold;
        private boolean hotbarOnly;

        Counter(String id, String label, Item item, int color) {
            this.id = id;
            this.label = label;
            this.item = item;
            this.color = color;
        }
    }

    /**
     * Builds one row of widgets per counter, and each widget changes its counter's fields directly
     * and saves at once.
     */
    private static class CounterMenuScreen extends Screen {
        private static final int ROW_HEIGHT = 22;
        private static final int PANEL_WIDTH = 360;
        /**
         * The maps are cleared at the start of init, so a rerun of init keeps no widgets from the
         * earlier layout.
         */
        private final Map<Counter, Button> toggleButtons = new EnumMap<>(Counter.class);
        private final Map<Counter, Button> hotbarButtons = new EnumMap<>(Counter.class);
        private final Map<Counter, EditBox> warningBoxes = new EnumMap<>(Counter.class);

        CounterMenuScreen() {
            super(Component.literal("PvP Counters"));
        }

        @Override
        protected void init() {
            this.toggleButtons.clear();
            this.hotbarButtons.clear();
            this.warningBoxes.clear();
            // Centres the 360-pixel panel. The first row at y=74 and the 22-pixel pitch must match
            // the values used in extractRenderState, or the labels and widgets drift apart.
            int left = (this.width - PANEL_WIDTH) / 2;
            int rowY = 74;
            for (Counter counter : Counter.values()) {
                // Flips the flag, relabels the same button and saves, so the screen never needs
                // rebuilding.
                Button toggle = Button.builder(stateText(counter), button -> {
                    counter.enabled = !counter.enabled;
                    button.setMessage(stateText(counter));
                    PvpCountersNeoForge.saveConfig();
                })
                        .bounds(left + 126, rowY - 2, 54, 18)
                        .build();
                this.addRenderableWidget(toggle);
                this.toggleButtons.put(counter, toggle);

                Button hotbar = Button.builder(hotbarText(counter), button -> {
                    counter.hotbarOnly = !counter.hotbarOnly;
                    button.setMessage(hotbarText(counter));
                    PvpCountersNeoForge.saveConfig();
                })
                        .bounds(left + 228, rowY - 2, 58, 18)
                        .build();
                this.addRenderableWidget(hotbar);
                this.hotbarButtons.put(counter, hotbar);

                EditBox warning = new EditBox(this.font, left + 318, rowY - 2, 34, 18, Component.literal("warn"));
                warning.setValue(Integer.toString(counter.warningThreshold));
                // Three digits with a digits-only filter cap the threshold at 999. An emptied box
                // counts as 0, meaning no warning.
                warning.setMaxLength(3);
                warning.setFilter(value -> value.isEmpty() || value.matches("[0-9]+"));
                // Runs on each accepted edit, so typing "12" saves twice: first with 1, then with
                // 12.
                warning.setResponder(value -> {
                    try {
                        counter.warningThreshold = value.isEmpty() ? 0 : Math.max(0, Integer.parseInt(value));
                    } catch (NumberFormatException ignored) {
                        counter.warningThreshold = 0;
                    }
                    PvpCountersNeoForge.saveConfig();
                });
                this.addRenderableWidget(warning);
                this.warningBoxes.put(counter, warning);

                rowY += ROW_HEIGHT;
            }
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float partialTick) {
            int left = (this.width - PANEL_WIDTH) / 2;
            int top = 38;
            // The panel height comes from the row count; with 10 counters, bottom = 38 + 46 + 220
            // = 304.
            int bottom = top + 46 + Counter.values().length * ROW_HEIGHT;
            context.fill(left, top, left + PANEL_WIDTH, bottom, MENU_BACKGROUND_COLOR);
            // Four one-pixel strips along the top, bottom, left and right edges form the border.
            context.fill(left, top, left + PANEL_WIDTH, top + 1, MENU_BORDER_COLOR);
            context.fill(left, bottom - 1, left + PANEL_WIDTH, bottom, MENU_BORDER_COLOR);
            context.fill(left, top, left + 1, bottom, MENU_BORDER_COLOR);
            context.fill(left + PANEL_WIDTH - 1, top, left + PANEL_WIDTH, bottom, MENU_BORDER_COLOR);

            context.text(this.font, "PvP Counters", left + 12, top + 10, TEXT_COLOR, true);
            context.text(this.font, "Right Shift/Esc closes | 0 = no warning", left + 12, top + 24, 0xffb8b8b8, true);
            context.text(this.font, "hotbar", left + 190, top + 24, 0xffb8b8b8, true);
            context.text(this.font, "warn", left + 292, top + 24, 0xffb8b8b8, true);
            int rowY = 74;
            for (Counter counter : Counter.values()) {
                // The hover band covers the whole 22-pixel pitch from rowY-3, so moving between
                // rows never leaves a gap where no row is highlighted.
                boolean hovered = mouseX >= left + 8 && mouseX <= left + PANEL_WIDTH - 8 && mouseY >= rowY - 3 && mouseY < rowY + ROW_HEIGHT - 3;
                int rowColor = hovered ? 0x553a3a3a : 0x33111111;
                // Disabled counters show their label in red instead of their own colour.
                int color = counter.enabled ? counter.color : 0xffff7777;
                context.fill(left + 8, rowY - 3, left + PANEL_WIDTH - 8, rowY + ROW_HEIGHT - 5, rowColor);
                context.text(this.font, counter.label, left + 14, rowY + 3, color, true);
                rowY += ROW_HEIGHT;
            }

            // The superclass is called last so the buttons and edit boxes are drawn on top of the
            // panel.
            super.extractRenderState(context, mouseX, mouseY, partialTick);
        }

        @Override
        public boolean isPauseScreen() {
            // Returning false keeps the game running while the menu is open.
            return false;
        }

        /**
         * Both label helpers are called again after each toggle to relabel the button.
         */
        private static Component stateText(Counter counter) {
            return Component.literal(counter.enabled ? "ON" : "OFF");
        }

        private static Component hotbarText(Counter counter) {
            return Component.literal(counter.hotbarOnly ? "ON" : "OFF");
        }
    }
}
