// Stand-in for the game (Minecraft): the kinds of input a key mapping listens to.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public enum Type {
        KEYSYM
    }

    private InputConstants() {
    }
}
