// Stand-in for the game (Minecraft): a widget with a place, a size and a message; draws a box and its text.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    protected String shownText() {
        return message.getString();
    }

    /**
     * Always draws a black box with text; the game's widgets draw textured backgrounds.
     */
    public void extractRenderState(GuiGraphicsExtractor context) {
        context.fill(x, y, x + width, y + height, 0xFF000000);
        context.text(Minecraft.getInstance().font, shownText(), x + 4, y + (height - 8) / 2, 0xFFFFFFFF, true);
    }
}
