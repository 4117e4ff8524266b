/* Stand-in for Minecraft's TextColor: a 24-bit RGB value (stubs/, not the game's code). */
package net.minecraft.network.chat;

public record TextColor(int value) {
    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb & 0xFFFFFF);
    }
}
