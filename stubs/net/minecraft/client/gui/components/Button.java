/* Stand-in for Minecraft's Button: a box with its message centred that runs an action when clicked (stubs/, not the game's code). */
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    /** What a press does. */
    public interface OnPress {
        void onPress(Button b);
    }

    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void onPress() {
        onPress.onPress(this);
    }

    /**
     * A handled click only runs the action here and plays no sound, unlike Minecraft, where
     * pressing a widget also plays the click sound.
     */
    @Override
    protected void onClick(double mx, double my) {
        onPress();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        if (!visible) return;
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();
        // Draws a flat rectangle rather than the game's button sprites.
        g.fill(x, y, x + w, y + h, active ? 0xFF3C3C3C : 0xFF262626);
        var font = Minecraft.getInstance().font;
        g.centeredText(font, getMessage(), x + w / 2, y + (h - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    /** Collects a button's message, action and bounds. */
    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
