/* Stand-in for Minecraft's EditBox: a one-line text field typed into at its end (stubs/, not the game's code). */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        String next = text.length() > maxLength ? text.substring(0, maxLength) : text;
        value = next;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    /** The hint set with setHint, or null (host.Launcher finds boxes by it). */
    public Component getHint() {
        return hint;
    }

    /** Printable characters go at the end while the box is focused and below its max length. */
    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!active || !visible || !isFocused()) return false;
        if (c < 32 || c == 127 || c == '\u00a7') return false;
        if (value.length() < maxLength) setValue(value + c);
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        if (!visible) return;
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();
        g.fill(x, y, x + w, y + h, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF000000);
        int ty = y + (h - 8) / 2;
        if (value.isEmpty() && hint != null) {
            g.text(font, Component.literal(font.plainSubstrByWidth(hint.getString(), w - 8)), x + 4, ty, 0xFF707070, false);
        } else {
            g.text(font, Component.literal(font.plainSubstrByWidth(value, w - 8)), x + 4, ty, 0xFFE0E0E0, true);
        }
    }
}
