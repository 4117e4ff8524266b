/* Stand-in for Minecraft's Screen: a titled set of widgets that gets clicks, typing and ticks (stubs/, not the game's code). */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    /** Lays the screen out for a window size: sets the fields, clears the widgets, calls init(). */
    public final void init(Minecraft mc, int width, int height) {
        this.minecraft = mc;
        this.font = mc.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    protected void init() {}

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        widgets.clear();
    }

    public List<AbstractWidget> children() {
        return widgets;
    }

    public void tick() {}

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    public void removed() {}

    public boolean isPauseScreen() {
        return true;
    }

    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {}

    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        extractBackground(g, mouseX, mouseY, delta);
        for (AbstractWidget w : List.copyOf(widgets)) {
            if (w.visible) w.extractRenderState(g, mouseX, mouseY, delta);
        }
    }

    /** The last-added visible, active widget under the point gets the click and the focus. */
    public boolean mouseClicked(double x, double y, int button) {
        for (int i = widgets.size() - 1; i >= 0; i--) {
            AbstractWidget w = widgets.get(i);
            if (w.visible && w.active && w.isMouseOver(x, y)) {
                for (AbstractWidget other : widgets) other.setFocused(other == w);
                return w.mouseClicked(x, y, button);
            }
        }
        return false;
    }

    /** Typing goes to the focused widget. */
    public boolean charTyped(char c, int modifiers) {
        for (AbstractWidget w : widgets) {
            if (w.isFocused()) return w.charTyped(c, modifiers);
        }
        return false;
    }
}
