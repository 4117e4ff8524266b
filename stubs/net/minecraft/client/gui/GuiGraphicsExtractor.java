/*
 * Stand-in for Minecraft's GUI draw collector: it records fills and texts instead of drawing, so a
 * frame can be read back as text rows (stubs/, not the game's code).
 */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    /** A filled rectangle, corners as given. */
    public record Fill(int x1, int y1, int x2, int y2, int color) {}

    /** A text drawn with its left edge at x and top at y. */
    public record Text(String text, int x, int y, int color) {}

    private final List<Fill> fills = new ArrayList<>();
    private final List<Text> texts = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(x1, y1, x2, y2, color));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        texts.add(new Text(text.getString(), x, y, color));
    }

    public void centeredText(Font font, Component text, int centerX, int y, int color) {
        String s = text.getString();
        texts.add(new Text(s, centerX - font.width(s) / 2, y, color));
    }

    public List<Fill> fills() {
        return fills;
    }

    public List<Text> texts() {
        return texts;
    }

    /** The texts as rows: one string per distinct y (top first), pieces left to right joined by two spaces. */
    public List<String> textRows() {
        List<Text> sorted = new ArrayList<>(texts);
        sorted.sort(Comparator.comparingInt(Text::y).thenComparingInt(Text::x));
        List<String> rows = new ArrayList<>();
        int i = 0;
        while (i < sorted.size()) {
            int y = sorted.get(i).y();
            int j = i;
            while (j < sorted.size() && sorted.get(j).y() == y) j++;
            rows.add(sorted.subList(i, j).stream().map(Text::text).collect(Collectors.joining("  ")));
            i = j;
        }
        return rows;
    }
}
