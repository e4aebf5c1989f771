/*
 * Acts as a NeoForge mod entry point that picks a bundled per-version build of the mod and starts
 * it. The constructor reads the running Minecraft version by reflection and looks it up in a fixed
 * table of nested jar names. It then copies the matching jar out of this jar's resources into a
 * config subdirectory of the working directory. Finally it loads the inner mod class through a
 * child class loader and keeps the loader and the created mod object in static fields. An unlisted
 * version, including an undetected one reported as an empty string, stops startup with an
 * exception.
 */
package com.evvivel.pvpcounters.universal;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(UniversalPvpCountersNeoForge.MOD_ID)
public final class UniversalPvpCountersNeoForge {
    public static final String MOD_ID = "pvp_counters_universal";

    private static final Map<String, String> VERSION_JARS = createVersionMap();
    private static URLClassLoader activeLoader;
    private static Object activeMod;

    public UniversalPvpCountersNeoForge(IEventBus modEventBus) {
        String minecraftVersion = detectMinecraftVersion();
        // For example "1.21.1" yields "pvp-counters-neoforge-1.21.1-1.0.0.jar". An empty string
        // from failed detection yields null and reaches the throw below.
        String jarName = VERSION_JARS.get(minecraftVersion);

        if (jarName == null) {
            throw new IllegalStateException("PvP Counters NeoForge Universal does not include support for Minecraft "
                + minecraftVersion);
        }

        try {
            Path nestedJar = extractNestedJar(jarName);
            // The parent is this class's loader, so shared types such as IEventBus resolve to the
            // same classes the game uses, which the IEventBus constructor lookup in constructMod
            // relies on.
            activeLoader = new URLClassLoader(new URL[] { nestedJar.toUri().toURL() },
                getClass().getClassLoader());
            // Passing true runs the inner mod class's static initializers here, before
            // construction.
            Class<?> modClass = Class.forName("com.evvivel.pvpcounters.PvpCountersNeoForge", true,
                activeLoader);
            activeMod = constructMod(modClass, modEventBus);
        } catch (ReflectiveOperationException | IOException exception) {
            throw new RuntimeException("Failed to start PvP Counters NeoForge for Minecraft " + minecraftVersion,
                exception);
        }
    }

    // Prefers a constructor taking the mod event bus, falls back to the no-arg one.
    private static Object constructMod(Class<?> modClass, IEventBus modEventBus) throws ReflectiveOperationException {
        try {
            // getConstructor only finds a public constructor. If a no-arg constructor fails too,
            // its reflective exception propagates to the caller.
            Constructor<?> constructor = modClass.getConstructor(IEventBus.class);
            return constructor.newInstance(modEventBus);
        } catch (NoSuchMethodException ignored) {
            return modClass.getDeclaredConstructor().newInstance();
        }
    }

    // The version accessor name differs between Minecraft releases, so several are tried.
    @SuppressWarnings("null")
    private static String detectMinecraftVersion() {
        try {
            Class<?> sharedConstants = Class.forName("net.minecraft.SharedConstants");
            // getCurrentVersion is static, so invoke receives null as its target.
            Object version = sharedConstants.getMethod("getCurrentVersion").invoke(null);
            // The first name that exists and returns non-null wins. A missing or throwing method
            // is skipped and the next name is tried.
            for (String methodName : new String[] { "getName", "name", "id", "getId" }) {
                try {
                    Method method = version.getClass().getMethod(methodName);
                    Object value = method.invoke(version);
                    if (value != null) {
                        return value.toString();
                    }
                } catch (ReflectiveOperationException ignored) {
                }
            }
            // No accessor worked, so an empty string is returned, which has no entry in the
            // version table.
            return "";
        } catch (ReflectiveOperationException ignored) {
            return "";
        }
    }

    private static Path extractNestedJar(String jarName) throws IOException {
        // The cache sits under the process working directory, not the game's own path lookup.
        Path cacheDir = Path.of(System.getProperty("user.dir"), "config", "pvp-counters-neoforge-universal");
        Files.createDirectories(cacheDir);

        Path target = cacheDir.resolve(jarName);
        String resourcePath = "/pvp-counters-neoforge/" + jarName;

        try (InputStream input = UniversalPvpCountersNeoForge.class.getResourceAsStream(resourcePath)) {
            if (input == null) {
                throw new IOException("Missing nested jar resource: " + resourcePath);
            }
            // The jar is copied on every launch, so an older file with the same name is
            // overwritten.
            Files.copy(input, target, StandardCopyOption.REPLACE_EXISTING);
        }

        return target;
    }

    @SuppressWarnings("null")
    private static Map<String, String> createVersionMap() {
        Map<String, String> versions = new HashMap<>();
        versions.put("1.21", "pvp-counters-neoforge-1.21-1.0.0.jar");
        versions.put("1.21.1", "pvp-counters-neoforge-1.21.1-1.0.0.jar");
        versions.put("1.21.2", "pvp-counters-neoforge-1.21.2-1.0.0.jar");
        versions.put("1.21.3", "pvp-counters-neoforge-1.21.3-1.0.0.jar");
        versions.put("1.21.4", "pvp-counters-neoforge-1.21.4-1.0.0.jar");
        versions.put("1.21.5", "pvp-counters-neoforge-1.21.5-1.0.0.jar");
        versions.put("1.21.6", "pvp-counters-neoforge-1.21.6-1.0.0.jar");
        versions.put("1.21.7", "pvp-counters-neoforge-1.21.7-1.0.0.jar");
        versions.put("1.21.8", "pvp-counters-neoforge-1.21.8-1.0.0.jar");
        versions.put("1.21.9", "pvp-counters-neoforge-1.21.9-1.0.0.jar");
        versions.put("1.21.10", "pvp-counters-neoforge-1.21.10-1.0.0.jar");
        versions.put("1.21.11", "pvp-counters-neoforge-1.21.11-1.0.0.jar");
        versions.put("26.1", "pvp-counters-neoforge-26.1-1.0.0.jar");
        versions.put("26.1.1", "pvp-counters-neoforge-26.1.1-1.0.0.jar");
        versions.put("26.1.2", "pvp-counters-neoforge-26.1.2-1.0.0.jar");
        versions.put("26.2", "pvp-counters-neoforge-26.2-1.0.0.jar");
        // The table is wrapped read-only, so it cannot be changed after class initialization.
        return Collections.unmodifiableMap(versions);
    }
}
