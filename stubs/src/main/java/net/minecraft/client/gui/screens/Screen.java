// Stand-in for the game (Minecraft): a screen that keeps its widgets and draws them after its own drawing.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    public final Component title;
    public int width;
    protected Font font;
    private final List<AbstractWidget> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(Minecraft minecraft, int width) {
        this.font = minecraft.font;
        this.width = width;
        renderables.clear();
        init();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return widget;
    }

    public List<AbstractWidget> children() {
        return renderables;
    }

    // The game draws the background behind the open screen, then the screen itself, each frame.
    public final void renderWithTooltipAndSubtitles(GuiGraphics context, int mouseX, int mouseY, float partialTick) {
        extractBackground(context, mouseX, mouseY, partialTick);
        render(context, mouseX, mouseY, partialTick);
    }

    public void render(GuiGraphics context, int mouseX, int mouseY, float partialTick) {
        extractRenderState(context, mouseX, mouseY, partialTick);
    }

    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : renderables) {
            widget.extractRenderState(context);
        }
    }

    // The game blurs and dims the world behind a screen here; this stand-in records it as one line.
    public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float partialTick) {
        context.drawn.add("background");
    }

    public boolean isPauseScreen() {
        return true;
    }
}
