// Stand-in for the game (Minecraft) and its mod loader (NeoForge): starts the @Mod class named by the
// first argument as the loader does, then takes one player action a line from standard input and prints
// what the game would show.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        // The game ships a logging back end for the event bus; this stand-in logs through the API's own.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        Minecraft minecraft = Minecraft.getInstance();
        IEventBus modBus = BusBuilder.builder().build();
        // Unlike the game's launcher, which parses game options, this reads only a mod class name
        // and calls its IEventBus constructor itself.
        Class<?> modClass = Class.forName(args[0]);
        System.out.println("mod " + modClass.getAnnotation(Mod.class).value());
        try {
            modClass.getConstructor(IEventBus.class).newInstance(modBus);
        } catch (InvocationTargetException failed) {
            System.out.println("mod failed to load: " + failed.getCause());
            // A throwing mod constructor ends the process with status 1 and its cause printed; the
            // game reports load errors on a screen instead.
            System.exit(1);
        }
        // Key mappings are registered once, right after construction, with no other loading events
        // posted.
        modBus.post(new RegisterKeyMappingsEvent(minecraft.options));
        for (KeyMapping key : minecraft.options.keyMappings) {
            System.out.println("key " + key);
        }
        minecraft.player = new LocalPlayer();

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        // Instead of a frame loop, each input line is one action, and a bad line only prints an
        // error.
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (!line.isBlank()) {
                try {
                    run(minecraft, line.trim().split("\\s+"));
                } catch (RuntimeException failed) {
                    System.out.println("error: " + failed.getMessage());
                }
            }
        }
    }

    private static void run(Minecraft minecraft, String[] words) {
        switch (words[0]) {
            case "give" -> give(minecraft.player.getInventory(), words);
            case "hud" -> {
                GuiGraphics context = new GuiGraphics();
                NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(context));
                print(context);
            }
            case "key" -> {
                for (KeyMapping key : minecraft.options.keyMappings) {
                    if (key.key == GLFW.GLFW_KEY_RIGHT_SHIFT) {
                        key.click();
                    }
                }
                NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
                printScreen(minecraft);
            }
            case "screen" -> {
                GuiGraphics context = new GuiGraphics();
                openScreen(minecraft).renderWithTooltipAndSubtitles(context, 0, 0, 0);
                print(context);
            }
            case "click" -> {
                Button button = widget(minecraft, Button.class, words);
                button.onPress();
                System.out.println("button " + words[1] + ": " + button.getMessage().getString());
            }
            case "type" -> {
                EditBox box = widget(minecraft, EditBox.class, words);
                box.setValue(words.length > 2 ? words[2] : "");
                System.out.println("box " + words[1] + ": " + box.getValue());
            }
            case "esc" -> {
                minecraft.setScreen(null);
                printScreen(minecraft);
            }
            case "e" -> {
                minecraft.setScreen(new Screen(Component.literal("Inventory")) {
                });
                printScreen(minecraft);
            }
            case "f1" -> {
                minecraft.options.hideGui = !minecraft.options.hideGui;
                System.out.println("hideGui " + minecraft.options.hideGui);
            }
            default -> throw new IllegalArgumentException(
                "unknown command " + words[0] + " (give, hud, key, screen, click, type, esc, e, f1)");
        }
    }

    private static void give(Inventory inventory, String[] words) {
        if (words.length < 3) {
            throw new IllegalArgumentException("usage: give ITEM COUNT [SLOT]");
        }
        Item item;
        try {
            item = (Item) Items.class.getField(words[1].toUpperCase(Locale.ROOT)).get(null);
        } catch (ReflectiveOperationException unknown) {
            throw new IllegalArgumentException("unknown item " + words[1]);
        }
        int count = Integer.parseInt(words[2]);
        int slot = 0;
        if (words.length > 3) {
            slot = Integer.parseInt(words[3]);
        } else {
            // With no slot given, the lowest empty slot is used; the game's add also merges into
            // matching stacks.
            while (!inventory.getItem(slot).isEmpty()) {
                slot++;
            }
        }
        inventory.setItem(slot, new ItemStack(item, count));
        System.out.println("slot " + slot + ": " + count + " " + words[1]);
    }

    private static Screen openScreen(Minecraft minecraft) {
        if (minecraft.screen == null) {
            throw new IllegalStateException("no screen is open");
        }
        return minecraft.screen;
    }

    private static <T extends AbstractWidget> T widget(Minecraft minecraft, Class<T> type, String[] words) {
        Screen screen = openScreen(minecraft);
        if (words.length < 2) {
            throw new IllegalArgumentException("usage: " + words[0] + " N" + (type == EditBox.class ? " TEXT" : ""));
        }
        List<T> widgets = screen.children().stream().filter(type::isInstance).map(type::cast).toList();
        int number = Integer.parseInt(words[1]);
        if (number < 1 || number > widgets.size()) {
            throw new IllegalArgumentException("no " + type.getSimpleName() + " " + number + " of " + widgets.size());
        }
        return widgets.get(number - 1);
    }

    private static void print(GuiGraphics context) {
        if (context.drawn.isEmpty()) {
            System.out.println("nothing drawn");
        }
        context.drawn.forEach(System.out::println);
    }

    private static void printScreen(Minecraft minecraft) {
        if (minecraft.screen == null) {
            System.out.println("screen none");
        } else {
            System.out.println("screen " + minecraft.screen.title.getString()
                + (minecraft.screen.isPauseScreen() ? " (pauses the game)" : " (game keeps running)"));
        }
    }
}
