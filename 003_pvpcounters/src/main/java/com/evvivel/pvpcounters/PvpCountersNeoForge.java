/*
 * Shows a small HUD list of how many of ten PvP items the player carries, and provides an in-game
 * menu to switch each counter on or off, limit counting to the hotbar and set a low-count warning.
 * The constructor loads saved settings and then hooks key registration on the mod bus, plus the
 * tick and HUD-render handlers on the NeoForge game bus. Each client tick, presses of the menu key
 * open CounterMenuScreen when no screen is showing. Each HUD render walks the Counter constants,
 * sums matching stacks and draws one line per visible counter. The mutable fields of the Counter
 * constants are the shared state: loadConfig fills them, the menu edits them and saves after every
 * change, and the HUD reads them. Reflection reads and sets the current screen, builds the key
 * mapping and reads the HUD-hidden flag, trying several member names in turn.
 */
package com.evvivel.pvpcounters;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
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
     * Top-left corner of the first HUD line in GUI pixels; each further visible counter is drawn
     * LINE_HEIGHT lower.
     */
    private static final int X = 6;
    private static final int Y = 6;
    private static final int LINE_HEIGHT = 14;
    /**
     * Colours are ARGB ints with alpha in the top byte, so BACKGROUND_COLOR is translucent black
     * and the others are opaque.
     */
    private static final int TEXT_COLOR = 0xFFF4D35E;
    private static final int BACKGROUND_COLOR = 0x66000000;
    private static final int MENU_BACKGROUND_COLOR = 0xDD101014;
    private static final int MENU_BORDER_COLOR = 0xFFF4D35E;
    /**
     * Stays null until registerKeyMappings runs, which is why clientTick checks it before polling.
     */
    private static KeyMapping openMenuKey;

    public PvpCountersNeoForge(IEventBus modEventBus) {
        // Loaded before any listener is added, so the Counter fields hold saved values before the
        // first HUD render or menu open.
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

        public static void clientTick(ClientTickEvent.Post event) {
            Minecraft client = Minecraft.getInstance();
            if (openMenuKey == null || client.player == null) {
                return;
            }

            // consumeClick drains every press queued since the last tick, but a menu is opened
            // only while no screen is showing.
            while (openMenuKey.consumeClick()) {
                if (getCurrentScreen(client) == null) {
                    setCurrentScreen(client, new CounterMenuScreen());
                }
            }
        }

        public static void renderHud(RenderGuiEvent.Post event) {
            PvpCountersNeoForge.renderHud(event.getGuiGraphics());
        }
    }

    // Reads the open screen via reflection, falling back to the first Screen-typed field.
    private static Screen getCurrentScreen(Minecraft client) {
        try {
            // getField sees only public fields; if that lookup fails, the declared fields of any
            // visibility are scanned and the first Screen-typed one is read. A failure there
            // returns null, which clientTick treats as no screen open.
            Field screenField = Minecraft.class.getField("screen");
            return (Screen) screenField.get(client);
        } catch (ReflectiveOperationException ignored) {
            for (Field field : Minecraft.class.getDeclaredFields()) {
                if (Screen.class.isAssignableFrom(field.getType())) {
                    try {
                        field.setAccessible(true);
                        return (Screen) field.get(client);
                    } catch (ReflectiveOperationException ignoredAgain) {
                        return null;
                    }
                }
            }
        }

        // Reached only when Minecraft declares no Screen-typed field at all.
        return null;
    }

    // Tries known method names first, then any void method taking a single Screen.
    private static void setCurrentScreen(Minecraft client, Screen screen) {
        if (invokeScreenMethod(client, "setScreen", screen)) {
            return;
        }

        if (invokeScreenMethod(client, "setScreenAndShow", screen)) {
            return;
        }

        // Last resort: the first public void method whose single parameter type is exactly Screen
        // is invoked. A failing call ends the search without trying other candidates, and if
        // nothing matches the menu silently does not open.
        for (Method method : Minecraft.class.getMethods()) {
            if (method.getReturnType() == void.class
                && method.getParameterCount() == 1
                && method.getParameterTypes()[0] == Screen.class) {
                try {
                    method.invoke(client, screen);
                    return;
                } catch (ReflectiveOperationException ignored) {
                    return;
                }
            }
        }
    }

    private static boolean invokeScreenMethod(Minecraft client, String name, Screen screen) {
        try {
            // InvocationTargetException is a ReflectiveOperationException, so an exception thrown
            // inside the target method also yields false and lets setCurrentScreen try the next
            // name.
            Method method = Minecraft.class.getMethod(name, Screen.class);
            method.invoke(client, screen);
            return true;
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    // Uses the String-category constructor if present, otherwise the KeyMapping.Category one.
    private static KeyMapping createKeyMapping() {
        try {
            // Both attempts register the same translation key with Right Shift as the default
            // keyboard key; only the category argument differs.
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
                // Loads the nested Category type by name and reads its static MISC constant to
                // pass as the category.
                Class<?> categoryClass = Class.forName("net.minecraft.client.KeyMapping$Category");
                Object misc = categoryClass.getField("MISC").get(null);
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
                    misc
                );
            } catch (ReflectiveOperationException failed) {
                // Thrown from within registerKeyMappings when neither constructor shape exists, so
                // the failure surfaces during key registration.
                throw new IllegalStateException("Could not create PvP Counters key mapping", failed);
            }
        }
    }

    private static void renderHud(GuiGraphicsExtractor context) {
        Minecraft client = Minecraft.getInstance();
        // Nothing is drawn without a player, or while the options report the HUD as hidden.
        if (client.player == null || isHudHidden(client)) {
            return;
        }

        int y = Y;
        for (Counter counter : Counter.values()) {
            if (!counter.enabled) {
                continue;
            }

            int count = countItem(client.player.getInventory(), counter.item, counter.hotbarOnly);
            // A counter holding no items is still listed when it has a warning threshold. With
            // threshold 0 and count 0 the line is skipped and takes no vertical space, so the
            // lines below move up.
            if (count > 0 || counter.warningThreshold > 0) {
                // Example: threshold 3 with 2 pearls gives "Pearls: 2" and then a red "!"; with 4
                // pearls no mark is drawn. A threshold of 0 never warns.
                boolean shouldWarn = counter.warningThreshold > 0 && count <= counter.warningThreshold;
                String value = counter.label + ": " + count;
                // The measured width includes " !" so the background also covers the warning mark.
                // The box runs from 3 px above the text to y + 11, which is 14 px tall, so
                // adjacent backgrounds meet exactly at LINE_HEIGHT spacing.
                int labelWidth = client.font.width(value + (shouldWarn ? " !" : ""));
                context.fill(X - 3, y - 3, X + labelWidth + 3, y + 11, BACKGROUND_COLOR);
                context.text(client.font, value, X, y, counter.color, true);
                if (shouldWarn) {
                    // The mark is drawn after the width of the value plus one space, matching the
                    // " !" allowed for in the background width.
                    context.text(client.font, "!", X + client.font.width(value + " "), y, 0xFFFF3030, true);
                }
                y += LINE_HEIGHT;
            }
        }
    }

    private static int countItem(Inventory inventory, Item item, boolean hotbarOnly) {
        int count = 0;
        // Hotbar mode scans slots 0 to 8, and Math.min keeps a smaller container in range.
        // Otherwise every slot reported by getContainerSize is summed, so two stacks of 16 pearls
        // count as 32.
        int size = hotbarOnly ? Math.min(9, inventory.getContainerSize()) : inventory.getContainerSize();
        for (int slot = 0; slot < size; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.is(item)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    private static boolean isHudHidden(Minecraft client) {
        try {
            // Looks up the public field on the runtime class of options, first as hideGui and then
            // as hudHidden. If neither exists it returns false and the HUD is always drawn.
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

    private static void loadConfig() {
        Path configPath = getConfigPath();
        // With no file, the enum defaults stand: every counter on, threshold 0, hotbar-only off.
        if (!Files.exists(configPath)) {
            return;
        }

        Properties properties = new Properties();
        try (BufferedReader reader = Files.newBufferedReader(configPath)) {
            properties.load(reader);
        } catch (IOException ignored) {
            // A read failure returns before any counter is touched, so it never applies a partial
            // set of settings.
            return;
        }

        for (Counter counter : Counter.values()) {
            // Keys are the counter id plus ".warning" and ".hotbar" suffixes, for example
            // pearls=true, pearls.warning=3, pearls.hotbar=false. A missing key leaves that field
            // unchanged.
            String value = properties.getProperty(counter.id);
            if (value != null) {
                // Boolean.parseBoolean returns true only for "true" in any case, so a value such
                // as "yes" switches the counter off.
                counter.enabled = Boolean.parseBoolean(value);
            }

            String warningValue = properties.getProperty(counter.id + ".warning");
            if (warningValue != null) {
                try {
                    // Negative thresholds are clamped to 0, and text that is not an integer also
                    // gives 0, which means no warning.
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

    private static void saveConfig() {
        // Every counter's three keys are written each time and the whole file is replaced, so the
        // file always mirrors the in-memory state.
        Properties properties = new Properties();
        for (Counter counter : Counter.values()) {
            properties.setProperty(counter.id, Boolean.toString(counter.enabled));
            properties.setProperty(counter.id + ".warning", Integer.toString(counter.warningThreshold));
            properties.setProperty(counter.id + ".hotbar", Boolean.toString(counter.hotbarOnly));
        }

        Path configPath = getConfigPath();
        try {
            // Creates the config folder on first save. Any I/O error is swallowed, so changes then
            // persist only until the game closes.
            Files.createDirectories(configPath.getParent());
            try (BufferedWriter writer = Files.newBufferedWriter(configPath)) {
                properties.store(writer, "PvP Counter item toggles");
            }
        } catch (IOException ignored) {
        }
    }

    private static Path getConfigPath() {
        // The file lives in the config folder of the game directory and is read by loadConfig from
        // the same place.
        return Minecraft.getInstance()
            .gameDirectory
            .toPath()
            .resolve("config")
            .resolve("pvp-counters-neoforge.properties");
    }

    private static class CounterMenuScreen extends Screen {
        private static final int ROW_HEIGHT = 22;
        private static final int PANEL_WIDTH = 360;
        private final Map<Counter, Button> toggleButtons = new EnumMap<>(Counter.class);
        private final Map<Counter, Button> hotbarButtons = new EnumMap<>(Counter.class);
        private final Map<Counter, EditBox> warningBoxes = new EnumMap<>(Counter.class);

        CounterMenuScreen() {
            super(Component.literal("PvP Counters"));
        }

        @Override
        protected void init() {
            // init can run more than once for the same screen, so the maps are emptied before a
            // new set of widgets is built.
            this.toggleButtons.clear();
            this.hotbarButtons.clear();
            this.warningBoxes.clear();
            // Centres the 360 px panel. Rows start at y = 74, the same start extractRenderState
            // uses, and each row holds a toggle at +126, a hotbar switch at +228 and a warning box
            // at +318, which ends at +352 inside the panel.
            int left = (this.width - PANEL_WIDTH) / 2;
            int rowY = 74;
            for (Counter counter : Counter.values()) {
                Button toggle = Button.builder(stateText(counter), button -> {
                    // Each lambda captures its own counter, so a click flips only that row's
                    // setting, refreshes the button label and saves at once.
                    counter.enabled = !counter.enabled;
                    button.setMessage(stateText(counter));
                    saveConfig();
                }).bounds(left + 126, rowY - 2, 54, 18).build();
                this.addRenderableWidget(toggle);
                this.toggleButtons.put(counter, toggle);

                Button hotbar = Button.builder(hotbarText(counter), button -> {
                    counter.hotbarOnly = !counter.hotbarOnly;
                    button.setMessage(hotbarText(counter));
                    saveConfig();
                }).bounds(left + 228, rowY - 2, 58, 18).build();
                this.addRenderableWidget(hotbar);
                this.hotbarButtons.put(counter, hotbar);

                EditBox warning = new EditBox(this.font, left + 318, rowY - 2, 34, 18, Component.literal("warn"));
                // The value is filled in before the responder is attached, so showing the stored
                // threshold does not trigger a save.
                warning.setValue(Integer.toString(counter.warningThreshold));
                warning.setMaxLength(3);
                // The filter rejects any edit that would leave non-digit text, and with a
                // 3-character limit the threshold ranges from 0 to 999.
                warning.setFilter(value -> value.isEmpty() || value.matches("[0-9]+"));
                warning.setResponder(value -> {
                    try {
                        // The responder runs on every accepted edit, so each keystroke saves.
                        // Clearing the box stores 0, which disables the warning.
                        counter.warningThreshold = value.isEmpty() ? 0 : Math.max(0, Integer.parseInt(value));
                    } catch (NumberFormatException ignored) {
                        counter.warningThreshold = 0;
                    }
                    saveConfig();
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
            // Panel height grows with the number of counters: with ten, bottom = 38 + 46 + 220 =
            // 304, and the last row, starting at 272, ends its band at 289.
            int bottom = top + 46 + Counter.values().length * ROW_HEIGHT;
            context.fill(left, top, left + PANEL_WIDTH, bottom, MENU_BACKGROUND_COLOR);
            // These four fills draw a 1 px border on the top, bottom, left and right edges over
            // the background.
            context.fill(left, top, left + PANEL_WIDTH, top + 1, MENU_BORDER_COLOR);
            context.fill(left, bottom - 1, left + PANEL_WIDTH, bottom, MENU_BORDER_COLOR);
            context.fill(left, top, left + 1, bottom, MENU_BORDER_COLOR);
            context.fill(left + PANEL_WIDTH - 1, top, left + PANEL_WIDTH, bottom, MENU_BORDER_COLOR);
            context.text(this.font, "PvP Counters", left + 12, top + 10, TEXT_COLOR, true);
            context.text(this.font, "Right Shift/Esc closes | 0 = no warning", left + 12, top + 24, 0xFFB8B8B8, true);
            context.text(this.font, "hotbar", left + 190, top + 24, 0xFFB8B8B8, true);
            context.text(this.font, "warn", left + 292, top + 24, 0xFFB8B8B8, true);

            int rowY = 74;
            for (Counter counter : Counter.values()) {
                // A row counts as hovered across its full 22 px pitch, from 3 px above its text
                // line, and is then drawn lighter.
                boolean hovered = mouseX >= left + 8 && mouseX <= left + PANEL_WIDTH - 8
                    && mouseY >= rowY - 3 && mouseY < rowY + ROW_HEIGHT - 3;
                int rowColor = hovered ? 0x553A3A3A : 0x33111111;
                // Labels of disabled counters turn red regardless of their own colour.
                int color = counter.enabled ? counter.color : 0xFFFF7777;
                context.fill(left + 8, rowY - 3, left + PANEL_WIDTH - 8, rowY + ROW_HEIGHT - 5, rowColor);
                context.text(this.font, counter.label, left + 14, rowY + 3, color, true);
                rowY += ROW_HEIGHT;
            }

            // Called last so the buttons and edit boxes are drawn over the panel and row bands.
            super.extractRenderState(context, mouseX, mouseY, partialTick);
        }

        @Override
        public boolean isPauseScreen() {
            // Keeps the game running while the menu is open instead of pausing it.
            return false;
        }

        private static Component stateText(Counter counter) {
            return Component.literal(counter.enabled ? "ON" : "OFF");
        }

        private static Component hotbarText(Counter counter) {
            return Component.literal(counter.hotbarOnly ? "ON" : "OFF");
        }
    }

    /**
     * Constant order sets both the HUD line order and the menu row order. The id is the properties
     * key, and the three mutable fields are the live settings shared by the HUD, the menu and the
     * config code.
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
}
