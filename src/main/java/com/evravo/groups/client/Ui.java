/*
 * Provides shared ARGB colours and fill-based drawing helpers for frames, panels, cards, stat
 * cards and small rounded dots. It also has shadowed text helpers and formatters for play time,
 * health, distance, dimension and direction. Text helpers fetch the client font on each call, and
 * the formatters pull unit and direction words from translations.
 */
package com.evravo.groups.client;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Dark-theme drawing primitives and formatting helpers for screens and the HUD. */
public final class Ui {
  private Ui() {}

  public static final int DIM = 0x99000000;
  public static final int PANEL = 0xE6101010;
  public static final int HUD_BG = 0xCC111111;
  public static final int GOLD = 0xFFD0B66A;
  public static final int GOLD_HI = 0xFFE1C45A;
  public static final int CARD = 0xFF202020;
  public static final int LINE = 0xFF3A3A3A;
  public static final int TEXT = 0xFFD0D0D0;
  public static final int SUB = 0xFFB8B8B8;
  public static final int MUTED = 0xFF8D8D8D;
  public static final int GREEN = 0xFF7FA35A;
  public static final int RED = 0xFFD14C4C;

  public static Font font() {
    return Minecraft.getInstance().font;
  }

  /**
   * Approximates a circle by insetting each row by 0.65 times its distance from the centre row.
   * For size 6 the rows are 2, 4, 6, 6, 4 and 2 px wide. Sizes below 2 draw nothing.
   */
  public static void dot(GuiGraphicsExtractor g, int x, int y, int size, int color) {
    if (size < 2) return;
    double center = (size - 1) / 2.0D;
    for (int row = 0; row < size; row++) {
      int inset = (int) Math.round(Math.abs(center - row) * 0.65D);
      int left = x + Math.max(0, inset);
      int right = x + size - Math.max(0, inset);
      if (right > left) g.fill(left, y + row, right, y + row + 1, color);
    }
  }

  /**
   * Draws a one-pixel frame inside the rectangle; the corner pixels are filled twice.
   */
  public static void border(GuiGraphicsExtractor g, int x, int y, int w, int h, int c) {
    g.fill(x, y, x + w, y + 1, c);
    g.fill(x, y + h - 1, x + w, y + h, c);
    g.fill(x, y, x + 1, y + h, c);
    g.fill(x + w - 1, y, x + w, y + h, c);
  }

  public static void panel(GuiGraphicsExtractor g, int x, int y, int w, int h) {
    g.fill(x, y, x + w, y + h, PANEL);
    border(g, x, y, w, h, LINE);
    // Draws a 2 px gold strip over the top edge of the frame.
    g.fill(x, y, x + w, y + 2, GOLD);
  }

  public static void card(GuiGraphicsExtractor g, int x, int y, int w, int h) {
    g.fill(x, y, x + w, y + h, CARD);
    border(g, x, y, w, h, LINE);
  }

  public static void text(GuiGraphicsExtractor g, String s, int x, int y, int color) {
    g.text(font(), Component.literal(s), x, y, color, true);
  }

  public static void text(GuiGraphicsExtractor g, Component c, int x, int y, int color) {
    g.text(font(), c, x, y, color, true);
  }

  public static void right(GuiGraphicsExtractor g, String s, int rightX, int y, int color) {
    text(g, s, rightX - font().width(s), y, color);
  }

  public static void center(GuiGraphicsExtractor g, String s, int cx, int y, int color) {
    g.centeredText(font(), Component.literal(s), cx, y, color);
  }

  /**
   * plainSubstrByWidth cuts the string to the width without adding an ellipsis.
   */
  public static String fit(String s, int width) {
    return font().plainSubstrByWidth(s, width);
  }

  public static void statCard(GuiGraphicsExtractor g, int x, int y, int w, int h, String label, String value) {
    card(g, x, y, w, h);
    text(g, fit(label, w - 10), x + 5, y + 5, MUTED);
    text(g, fit(value, w - 10), x + 5, y + h - 14, TEXT);
  }

  /**
   * Assumes 20 ticks per second. For example, 75600 ticks is 3780 s, which gives 1 h 3 m; seconds
   * are dropped once hours appear.
   */
  public static String time(long ticks) {
    long sec = ticks / 20;
    long h = sec / 3600;
    long m = (sec % 3600) / 60;
    long s = sec % 60;
    if (h > 0) return h + T.s("unit.h") + " " + m + T.s("unit.m");
    if (m > 0) return m + T.s("unit.m") + " " + s + T.s("unit.s");
    return s + T.s("unit.s");
  }

  public static int hpColor(float hp, float max) {
    // A non-positive max gives a ratio of 0, so the colour is red.
    float r = max <= 0 ? 0 : hp / max;
    if (r > 0.6f) return GREEN;
    if (r > 0.3f) return GOLD_HI;
    return RED;
  }

  public static String hp(float hp, float max) {
    return "\u2665 " + Math.round(hp) + "/" + Math.round(max);
  }

  public static String dist(double d) {
    if (d < 0) return "?";
    if (d < 1000) return Math.round(d) + " " + T.s("unit.blocks");
    // Locale.ROOT keeps a decimal point in every locale; 1500 shows as 1.5 followed by the km
    // unit.
    return String.format(Locale.ROOT, "%.1f %s", d / 1000.0, T.s("unit.km"));
  }

  public static String dimName(String id) {
    return switch (id) {
      case "minecraft:overworld" -> T.s("dim.overworld");
      case "minecraft:the_nether" -> T.s("dim.nether");
      case "minecraft:the_end" -> T.s("dim.end");
      // Unknown dimension ids show only the part after the first colon.
      default -> id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
    };
  }

  /**
   * Gets the target's yaw-style angle with atan2(-dx, dz), subtracts the player's yaw and wraps
   * the result into [-180, 180). It then rounds to a 45-degree sector. A target straight along +z
   * with yaw 0 gives the up arrow, which is also returned when there is no player.
   */
  public static String arrow(double dx, double dz) {
    var mc = Minecraft.getInstance();
    if (mc.player == null) return "\u2191";
    double ang = Math.toDegrees(Math.atan2(-dx, dz));
    double rel = ((ang - mc.player.getYRot()) % 360 + 540) % 360 - 180;
    int idx = (int) Math.floorMod(Math.round(rel / 45.0), 8L);
    return new String[] {"\u2191", "\u2197", "\u2192", "\u2198", "\u2193", "\u2199", "\u2190", "\u2196"}[idx];
  }

  public static String bearing(double dx, double dz) {
    // Treats -z as north, so dx = 1, dz = 0 gives 90 degrees, index 2 and the east key.
    double degrees = (Math.toDegrees(Math.atan2(dx, -dz)) + 360.0D) % 360.0D;
    int index = (int) Math.floorMod(Math.round(degrees / 45.0D), 8L);
    String[] directions = {"n", "ne", "e", "se", "s", "sw", "w", "nw"};
    return T.s("direction." + directions[index]);
  }

  /**
   * Each channel is 90 plus the hash bits masked with 0x5f, so it stays within 90 to 185. The
   * colour is fully opaque and the same for a given UUID.
   */
  public static int faceColor(UUID id) {
    int h = id.hashCode();
    int r = 90 + (h & 0x5f);
    int g = 90 + ((h >> 8) & 0x5f);
    int b = 90 + ((h >> 16) & 0x5f);
    return 0xFF000000 | (r << 16) | (g << 8) | b;
  }
}
