// Stand-in for the game (Minecraft): the drawing context of 1.21, which draws text with drawString.
package net.minecraft.client.gui;

public class GuiGraphics extends GuiGraphicsExtractor {
    public void drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        text(font, text, x, y, color, shadow);
    }
}
