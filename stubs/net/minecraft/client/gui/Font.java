/* Stand-in for Minecraft's Font: every code point is 6 px wide, lines 9 px high (stubs/, not the game's code). */
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    public int width(String s) {
        return s == null ? 0 : s.codePointCount(0, s.length()) * 6;
    }

    /** The longest start of s that fits in width pixels. */
    public String plainSubstrByWidth(String s, int width) {
        int fit = Math.max(0, width) / 6;
        int count = s.codePointCount(0, s.length());
        return count <= fit ? s : s.substring(0, s.offsetByCodePoints(0, fit));
    }
}
