// Stand-in for the game (Minecraft): the running game's version, named by the system property
// minecraft.version (26.2 when unset).
package net.minecraft;

public final class SharedConstants {
    private SharedConstants() {
    }

    public static Version getCurrentVersion() {
        return new Version(System.getProperty("minecraft.version", "26.2"));
    }

    public record Version(String name) {
    }
}
