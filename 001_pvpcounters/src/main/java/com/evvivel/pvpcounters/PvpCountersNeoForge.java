/*
 * Shows a client-side HUD that lists how many of several PvP items the player carries, with a menu
 * to configure each counter. The constructor loads saved settings, then registers a key mapping on
 * the mod bus and a tick handler and HUD renderer on the game bus. Each tick turns presses of that
 * key into an opened CounterMenuScreen. Each HUD frame walks the Counter constants and draws one
 * line for each counter that passes its filters. The Counter constants hold mutable settings
 * shared by the HUD, the menu and load/save, and every menu edit rewrites the whole properties
 * file.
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
import net.minecraft.client.gui.GuiGraphics;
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
     * HUD layout in GUI pixels: X and Y are the top-left of the first line, and each drawn line
     * moves down by LINE_HEIGHT. Colors are ARGB, so the 0x66 alpha byte makes the HUD background
     * translucent.
     */
    private static final int X = 6;
    private static final int Y = 6;
    private static final int LINE_HEIGHT = 14;
    private static final int TEXT_COLOR = 0xFFF4D35E;
    private static final int BACKGROUND_COLOR = 0x66000000;
    private static final int MENU_BACKGROUND_COLOR = 0xDD101014;
    private static final int MENU_BORDER_COLOR = 0xFFF4D35E;

    /**
     * Assigned only when registerKeyMappings runs, so it is null before that and clientTick must
     * check it.
     */
    private static KeyMapping openMenuKey;

    public PvpCountersNeoForge(IEventBus modEventBus) {
        // Settings are loaded before any listener is attached, so the first HUD frame already uses
        // saved values.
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
         * Does nothing until the key exists and a player is in a world.
         */
        public static void clientTick(ClientTickEvent.Post event) {
            Minecraft client = Minecraft.getInstance();
            if (openMenuKey == null || client.player == null) {
                return;
            }

            // The loop drains every click queued this tick so presses don't carry into later
            // ticks. The menu opens only when no other screen is showing.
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

    // Tries the constructor taking a String category first, then falls back to the
    // one taking a KeyMapping.Category constant, looked up by reflection.
    private static KeyMapping createKeyMapping() {
        try {
            // getConstructor throws NoSuchMethodException when no public constructor has exactly
            // these parameter types, which moves control to the fallback.
            Constructor<KeyMapping> constructor = KeyMapping.class.getConstructor(
                String.class,
                InputConstants.Type.class,
                int.class,
                String.class
            );
            return constructor.newInstance(
                "key.pvp_counters.menu",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_RIGHT_SHIFT,
                "key.categories.misc"
            );
        } catch (ReflectiveOperationException ignored) {
            try {
                Class<?> categoryClass = Class.forName("net.minecraft.client.KeyMapping$Category");
                // get(null) reads the static MISC constant, which is then passed as the category
                // argument.
                Object category = categoryClass.getField("MISC").get(null);
                Constructor<KeyMapping> constructor = KeyMapping.class.getConstructor(
                    String.class,
                    InputConstants.Type.class,
                    int.class,
                    categoryClass
                );
                return constructor.newInstance(
                    "key.pvp_counters.menu",
                    InputConstants.Type.KEYSYM,
                    GLFW.GLFW_KEY_RIGHT_SHIFT,
                    category
                );
            } catch (ReflectiveOperationException failed) {
                // Failing both lookups aborts key registration rather than running without a menu
                // key.
                throw new IllegalStateException("Could not create PvP Counters key mapping", failed);
            }
        }
    }

    private static void renderHud(GuiGraphics context) {
        Minecraft client = Minecraft.getInstance();
        // Skips drawing with no player, or when the GUI is hidden through the options flag.
        if (client.player == null || isHudHidden(client)) {
            return;
        }

        // y advances only for lines actually drawn, so skipped counters leave no gaps.
        int y = Y;
        for (Counter counter : Counter.values()) {
            if (!counter.enabled) {
                continue;
            }

            int count = countItem(client.player.getInventory(), counter.item, counter.hotbarOnly);
            // A line appears when the item is present or a warning threshold is set. With
            // threshold 0 and count 0, the line is omitted.
            if (count > 0 || counter.warningThreshold > 0) {
                // The warning fires at or below the threshold. With threshold 3, a count of 2
                // warns and 4 does not; threshold 0 never warns.
                boolean shouldWarn = counter.warningThreshold > 0 && count <= counter.warningThreshold;
                String value = counter.label + ": " + count;
                // Width is measured including " !" so the background box also covers the red
                // marker.
                int labelWidth = client.font.width(value + (shouldWarn ? " !" : ""));
                // The box adds 3 pixels of padding on the left, top and right and ends at y + 11.
                context.fill(X - 3, y - 3, X + labelWidth + 3, y + 11, BACKGROUND_COLOR);
                context.drawString(client.font, value, X, y, counter.color, true);
                if (shouldWarn) {
                    // The marker sits after the value plus a space, giving e.g. "Totems: 2 !" with
                    // only the "!" in red.
                    context.drawString(client.font, "!", X + client.font.width(value + " "), y, 0xFFFF3030, true);
                }
                y += LINE_HEIGHT;
            }
        }
    }

    /**
     * Sums stack sizes of every matching stack. hotbarOnly limits the scan to slots 0 to 8, and
     * Math.min guards an inventory smaller than 9 slots.
     */
    private static int countItem(Inventory inventory, Item item, boolean hotbarOnly) {
        int count = 0;
        int size = hotbarOnly ? Math.min(9, inventory.getContainerSize()) : inventory.getContainerSize();
        for (int slot = 0; slot < size; ++slot) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.is(item)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * Looks up a public hideGui field on the options object, then hudHidden. If neither exists it
     * returns false, so the HUD stays visible.
     */
    private static boolean isHudHidden(Minecraft client) {
        try {
            Field hideGuiField = client.options.getClass().getField("hideGui");
            return hideGuiField.getBoolean(client.options);
        } catch (ReflectiveOperationException ignored) {
            try {
                Field hideGuiField = client.options.getClass().getField("hudHidden");
                return hideGuiField.getBoolean(client.options);
            } catch (ReflectiveOperationException ignoredAgain) {
                return false;
            }
        }
    }

    /**
     * A missing file or a read error leaves every counter at its defaults.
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
            // Keys are the id, id.warning and id.hotbar. A missing key leaves that setting at its
            // current value.
            String value = properties.getProperty(counter.id);
            if (value != null) {
                // parseBoolean yields true only for "true" in any case, so any other text disables
                // the counter.
                counter.enabled = Boolean.parseBoolean(value);
            }

            String warningValue = properties.getProperty(counter.id + ".warning");
            if (warningValue != null) {
                try {
                    // Negative numbers clamp to 0 and non-numbers reset to 0, so a bad value
                    // simply turns the warning off.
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
     * Writes all three keys for every counter. An I/O failure is swallowed, so in-memory settings
     * stay changed while the file does not.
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
            // Creates the config folder first, so writing works on a fresh game directory.
            Files.createDirectories(configPath.getParent());
            try (BufferedWriter writer = Files.newBufferedWriter(configPath)) {
                properties.store(writer, "PvP Counter item toggles");
            }
        } catch (IOException ignored) {
        }
    }

    private static Path getConfigPath() {
        return Minecraft.getInstance().gameDirectory
            .toPath()
            .resolve("config")
            .resolve("pvp-counters-neoforge.properties");
    }

    /**
     * Constant order sets both the HUD line order and the menu row order.
     */
    private enum Counter {
        TOTEMS("totems", "Totems", Items.TOTEM_OF_UNDYING, 0xFFF4D35E),
        GAPS("gaps", "Gaps", Items.GOLDEN_APPLE, 0xFFFFC83D),
        EGAPS("egaps", "Egaps", Items.ENCHANTED_GOLDEN_APPLE, 0xFFFF66D8),
        PEARLS("pearls", "Pearls", Items.ENDER_PEARL, 0xFF41D6B3),
        XP("xp", "XP", Items.EXPERIENCE_BOTTLE, 0xFF79FF4D),
        COBWEBS("cobwebs", "Cobwebs", Items.COBWEB, 0xFFE8E8E8),
        CRYSTALS("crystals", "Crystals", Items.END_CRYSTAL, 0xFFFF8CFF),
        OBSIDIAN("obsidian", "Obsidian", Items.OBSIDIAN, 0xFF7B5CFF),
        GLOWSTONE("glowstone", "Glowstone", Items.GLOWSTONE, 0xFFFFD95A),
        ANCHORS("anchors", "Anchors", Items.RESPAWN_ANCHOR, 0xFFFF4D5E);

        private final String id;
        private final String label;
        private final Item item;
        private final int color;
        /**
         * Defaults are enabled, no warning and a whole-inventory count. These fields are the
         * mutable state changed by loadConfig and the menu.
         */
        private boolean enabled = true;
        private int warningThreshold = 0;
        private boolean hotbarOnly = false;

        Counter(String id, String label, Item item, int color) {
            this.id = id;
            this.label = label;
            this.item = item;
            this.color = color;
        }
    }

    private static class CounterMenuScreen extends Screen {
        private static final int ROW_HEIGHT = 22;
        private static final int PANEL_WIDTH = 360;
        /**
         * One widget per counter for each column, keyed by Counter.
         */
        private final Map<Counter, Button> toggleButtons = new EnumMap<>(Counter.class);
        private final Map<Counter, Button> hotbarButtons = new EnumMap<>(Counter.class);
        private final Map<Counter, EditBox> warningBoxes = new EnumMap<>(Counter.class);

        CounterMenuScreen() {
            super(Component.literal("PvP Counters"));
        }

        @Override
        protected void init() {
            // Clearing first keeps exactly one entry per counter when init runs again, such as
            // after a resize.
            toggleButtons.clear();
            hotbarButtons.clear();
            warningBoxes.clear();

            // left centers the 360-pixel panel. rowY starts at 74, the same first row render uses,
            // so widgets line up with the row backgrounds.
            int left = (this.width - PANEL_WIDTH) / 2;
            int rowY = 74;
            for (Counter counter : Counter.values()) {
                // Flips the setting, relabels the button and saves immediately. The hotbar button
                // below follows the same pattern.
                Button toggle = Button.builder(stateText(counter), button -> {
                    counter.enabled = !counter.enabled;
                    button.setMessage(stateText(counter));
                    saveConfig();
                }).bounds(left + 126, rowY - 2, 54, 18).build();
                addRenderableWidget(toggle);
                toggleButtons.put(counter, toggle);

                Button hotbar = Button.builder(hotbarText(counter), button -> {
                    counter.hotbarOnly = !counter.hotbarOnly;
                    button.setMessage(hotbarText(counter));
                    saveConfig();
                }).bounds(left + 228, rowY - 2, 58, 18).build();
                addRenderableWidget(hotbar);
                hotbarButtons.put(counter, hotbar);

                EditBox warning = new EditBox(this.font, left + 318, rowY - 2, 34, 18, Component.literal("warn"));
                // The box starts with the current threshold so reopening the menu shows the saved
                // value.
                warning.setValue(Integer.toString(counter.warningThreshold));
                // Three digits cap the threshold at 999.
                warning.setMaxLength(3);
                // The filter rejects any edit that would leave non-digit text, so the box holds
                // only digits or nothing.
                warning.setFilter(value -> value.isEmpty() || value.matches("[0-9]+"));
                warning.setResponder(value -> {
                    try {
                        // An empty box means 0, so clearing the field disables the warning. The
                        // responder runs on every change, saving after each keystroke.
                        counter.warningThreshold = value.isEmpty() ? 0 : Math.max(0, Integer.parseInt(value));
                    } catch (NumberFormatException ignored) {
                        counter.warningThreshold = 0;
                    }
                    saveConfig();
                });
                addRenderableWidget(warning);
                warningBoxes.put(counter, warning);
                rowY += ROW_HEIGHT;
            }
        }

        @Override
        public void render(GuiGraphics context, int mouseX, int mouseY, float partialTick) {
            // Panel bounds: top 38 and bottom 38 + 46 + 10 × 22 = 304 for the ten counters, then
            // four 1-pixel fills draw the border.
            int left = (this.width - PANEL_WIDTH) / 2;
            int top = 38;
            int bottom = top + 46 + Counter.values().length * ROW_HEIGHT;
            context.fill(left, top, left + PANEL_WIDTH, bottom, MENU_BACKGROUND_COLOR);
            context.fill(left, top, left + PANEL_WIDTH, top + 1, MENU_BORDER_COLOR);
            context.fill(left, bottom - 1, left + PANEL_WIDTH, bottom, MENU_BORDER_COLOR);
            context.fill(left, top, left + 1, bottom, MENU_BORDER_COLOR);
            context.fill(left + PANEL_WIDTH - 1, top, left + PANEL_WIDTH, bottom, MENU_BORDER_COLOR);

            context.drawString(this.font, "PvP Counters", left + 12, top + 10, TEXT_COLOR, true);
            // Header and column captions are drawn above the first row at top + 24, which is 62.
            context.drawString(this.font, "Right Shift/Esc closes | 0 = no warning", left + 12, top + 24, 0xFFB8B8B8, true);
            context.drawString(this.font, "hotbar", left + 190, top + 24, 0xFFB8B8B8, true);
            context.drawString(this.font, "warn", left + 292, top + 24, 0xFFB8B8B8, true);

            int rowY = 74;
            for (Counter counter : Counter.values()) {
                // The row under the mouse gets a lighter background.
                boolean hovered = mouseX >= left + 8
                    && mouseX <= left + PANEL_WIDTH - 8
                    && mouseY >= rowY - 3 && mouseY < rowY + ROW_HEIGHT - 3;
                int rowColor = hovered ? 0x553A3A3A : 0x33111111;
                // Disabled counters draw their label in light red instead of their own color.
                int color = counter.enabled ? counter.color : 0xFFFF7777;
                context.fill(left + 8, rowY - 3, left + PANEL_WIDTH - 8, rowY + ROW_HEIGHT - 5, rowColor);
                context.drawString(this.font, counter.label, left + 14, rowY + 3, color, true);
                rowY += ROW_HEIGHT;
            }

            // super.render is called last so buttons and edit boxes draw over the panel.
            super.render(context, mouseX, mouseY, partialTick);
        }

        @Override
        public boolean isPauseScreen() {
            // Returning false keeps the game running while the menu is open.
            return false;
        }

        /**
         * These give the button captions, ON or OFF, taken from the current value each time a
         * button is clicked.
         */
        private static Component stateText(Counter counter) {
            return Component.literal(counter.enabled ? "ON" : "OFF");
        }

        private static Component hotbarText(Counter counter) {
            return Component.literal(counter.hotbarOnly ? "ON" : "OFF");
        }
    }
}
