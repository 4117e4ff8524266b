/*
 * Keeps a short queue of server notifications and draws them as sliding, fading boxes stacked in
 * one screen corner. push turns a payload into translated text, drops expired and excess entries,
 * appends the new one and may play a UI sound. render prunes again, wraps each entry to at most
 * three lines and lays the boxes out from the configured corner. Both share the static ENTRIES
 * deque, and expiry uses the configured duration, read afresh on every prune and frame.
 */
package com.evravo.groups.client;

import com.evravo.groups.net.NotificationS2C;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/** In-game toasts for group server notifications. */
public final class GroupToastHud {
  private GroupToastHud() {}

  /**
   * push evicts from the head until fewer than this many remain, so the queue never holds more
   * than three.
   */
  private static final int MAX_VISIBLE = 3;
  /**
   * The oldest entry sits at the head, so render stacks boxes with the oldest one uppermost.
   */
  private static final Deque<Entry> ENTRIES = new ArrayDeque<>();

  /**
   * createdAt is wall-clock milliseconds and drives the fade, the slide and expiry.
   */
  private record Entry(String text, int color, long createdAt) {}

  public static void push(NotificationS2C payload) {
    if (!ClientConfig.notificationsEnabled()) return;
    String text = Component.translatable("evravo_groups." + payload.key(), payload.args().toArray())
        .getString();
    if (text == null || text.isBlank()) return;
    long now = System.currentTimeMillis();
    // Pruning before the cap check lets expired entries free their slots, so a still-live toast is
    // not evicted needlessly.
    prune(now);
    while (ENTRIES.size() >= MAX_VISIBLE) ENTRIES.removeFirst();
    ENTRIES.addLast(new Entry(text, payload.color(), now));
    if (ClientConfig.notificationSound()) {
      // Any RuntimeException from sound playback is ignored; the toast has already been queued by
      // then.
      try {
        Minecraft.getInstance().getSoundManager()
            .play(SimpleSoundInstance.forUI(SoundEvents.UI_TOAST_IN, 0.65f));
      } catch (RuntimeException ignored) {
      }
    }
  }

  public static void clear() {
    ENTRIES.clear();
  }

  public static void render(GuiGraphicsExtractor g) {
    if (ENTRIES.isEmpty()) return;
    long now = System.currentTimeMillis();
    prune(now);
    // The enabled flag is checked after pruning, so toasts hidden by disabling notifications still
    // expire on schedule.
    if (!ClientConfig.notificationsEnabled() || ENTRIES.isEmpty()) return;

    Minecraft mc = Minecraft.getInstance();
    Font font = mc.font;
    int sw = mc.getWindow().getGuiScaledWidth();
    int sh = mc.getWindow().getGuiScaledHeight();
    // The box is 252 wide at most, leaves 6 px each side on narrow screens and is never under 84.
    // For sw = 200 it is 188, and the wrap width is 154; the 34 reserves room for the accent bar,
    // the dot and padding.
    int boxWidth = Math.max(84, Math.min(252, sw - 12));
    int wrapWidth = Math.max(48, boxWidth - 34);
    List<Entry> entries = new ArrayList<>(ENTRIES);
    List<Lines> wrapped = new ArrayList<>(entries.size());
    int totalHeight = 0;
    for (Entry entry : entries) {
      Lines lines = split(font, entry.text(), wrapWidth);
      wrapped.add(lines);
      totalHeight += lines.height() + 4;
    }
    // Positions 0 and 1 stack from the bottom and 2 and 3 from the top; 1 and 3 are on the left.
    int pos = ClientConfig.toastPosition();
    boolean top = pos >= 2;
    boolean left = pos == 1 || pos == 3;
    // Bottom stacks keep 42 px clear above the screen edge but never start above y = 8.
    int y = top ? 8 : Math.max(8, sh - 42 - totalHeight);
    for (int i = 0; i < entries.size(); i++) {
      Entry entry = entries.get(i);
      Lines lines = wrapped.get(i);
      long age = Math.max(0L, now - entry.createdAt());
      long lifetimeMs = ClientConfig.toastDurationSeconds() * 1000L;
      // Fades in over 150 ms and out over the last 350 ms. With a 5 s lifetime, age 4825 gives 175
      // / 350 = 0.5.
      float alpha = Math.min(1f, Math.min(age / 150f, (lifetimeMs - age) / 350f));
      alpha = Math.max(0f, alpha);

      int widestLine = lines.lines().stream().mapToInt(font::width).max().orElse(0);
      // The width is at least 150 (or boxWidth if smaller), grows to fit the widest line plus 34
      // and is capped at boxWidth.
      int w = Math.min(boxWidth, Math.max(Math.min(150, boxWidth), widestLine + 34));
      int h = lines.height();
      // At age 0 the box sits w + 8 px off its edge and slides in by 180 ms. With w = 150 and age
      // 90, it is still 79 px out.
      int slide = (int) ((1f - Math.min(1f, age / 180f)) * (w + 8));
      int x = left ? 8 - slide : sw - 8 - w + slide;
      int bg = withAlpha(0xF0101010, alpha);
      int line = withAlpha(Ui.LINE, alpha);
      int accent = withAlpha(entry.color(), alpha);

      g.fill(x, y, x + w, y + h, bg);
      Ui.border(g, x, y, w, h, line);
      g.fill(x, y + 1, x + 3, y + h - 1, accent);
      g.fill(x + 4, y + h - 2, x + w - 1, y + h - 1, withAlpha(entry.color(), alpha * 0.45f));
      Ui.dot(g, x + 11, y + 8, 6, accent);
      int textY = y + 5;
      for (int index = 0; index < lines.lines().size(); index++) {
        // The first line uses the brighter TEXT colour and the following lines use SUB.
        Ui.text(g, lines.lines().get(index), x + 23, textY, withAlpha(index == 0 ? Ui.TEXT : Ui.SUB, alpha));
        textY += 11;
      }
      y += h + 4;
    }
  }

  /**
   * Wraps words greedily into at most three lines. A word wider than the width is cut with an
   * ellipsis, and any dropped or altered content puts an ellipsis on the last line.
   */
  private static Lines split(Font font, String text, int width) {
    int safeWidth = Math.max(8, width);
    List<String> lines = new ArrayList<>(3);
    StringBuilder line = new StringBuilder();
    boolean truncated = false;
    // Splitting on whitespace runs collapses repeated spaces between words.
    String[] words = text == null ? new String[0] : text.trim().split("\\s+");
    for (int i = 0; i < words.length; i++) {
      String word = words[i];
      if (word.isEmpty()) continue;
      if (font.width(word) > safeWidth) {
        word = truncateWord(font, word, safeWidth);
        truncated = true;
      }
      String next = line.isEmpty() ? word : line + " " + word;
      if (font.width(next) <= safeWidth) {
        line.setLength(0);
        line.append(next);
        continue;
      }
      if (!line.isEmpty()) {
        lines.add(line.toString());
        line.setLength(0);
      }
      // Once three lines are full, the remaining words are dropped and the result is marked
      // truncated.
      if (lines.size() >= 3) {
        truncated = true;
        break;
      }
      line.append(word);
    }
    if (!line.isEmpty()) {
      if (lines.size() < 3) lines.add(line.toString());
      else truncated = true;
    }
    // The list is never empty, so the box height is never below 27.
    if (lines.isEmpty()) lines.add("");
    // Any difference between the trimmed text and the joined lines, including whitespace collapsed
    // by the split, marks the result as truncated.
    if (!truncated && !text.trim().equals(String.join(" ", lines))) truncated = true;
    if (truncated) {
      int last = lines.size() - 1;
      lines.set(last, withEllipsis(font, lines.get(last), safeWidth));
    }
    return new Lines(List.copyOf(lines));
  }

  /**
   * Keeps the longest code-point prefix that fits with an ellipsis, so surrogate pairs are never
   * split. It returns an empty string when the ellipsis alone is too wide.
   */
  private static String truncateWord(Font font, String word, int width) {
    String ellipsis = "…";
    if (font.width(ellipsis) > width) return "";
    int[] points = word.codePoints().toArray();
    StringBuilder prefix = new StringBuilder();
    for (int point : points) {
      String next = prefix.toString() + new String(Character.toChars(point));
      if (font.width(next + ellipsis) > width) break;
      prefix.appendCodePoint(point);
    }
    return prefix + ellipsis;
  }

  private static String withEllipsis(Font font, String value, int width) {
    String ellipsis = "…";
    // A line already ending in an ellipsis, such as a word cut by truncateWord, is left as is.
    // Otherwise the ellipsis is appended even when the line fits.
    if (value.endsWith(ellipsis)) return value;
    int[] points = value.codePoints().toArray();
    StringBuilder prefix = new StringBuilder();
    for (int point : points) {
      String next = prefix.toString() + new String(Character.toChars(point));
      if (font.width(next + ellipsis) > width) break;
      prefix.appendCodePoint(point);
    }
    return prefix + ellipsis;
  }

  private record Lines(List<String> lines) {
    int height() {
      // 16 px of padding plus 11 px per line: 27 for one line, 49 for three.
      return 16 + lines.size() * 11;
    }
  }

  private static int withAlpha(int argb, float opacity) {
    // Scales the existing alpha byte rather than replacing it; 0xF0 (240) at 0.5 opacity becomes
    // 120. The unsigned shift keeps the sign bit from spreading.
    int alpha = Math.max(0, Math.min(255, Math.round(((argb >>> 24) & 0xff) * opacity)));
    return (argb & 0x00ffffff) | (alpha << 24);
  }

  private static void prune(long now) {
    long lifetimeMs = ClientConfig.toastDurationSeconds() * 1000L;
    // An age exactly equal to the lifetime already counts as expired, so a zero duration removes
    // every entry.
    ENTRIES.removeIf(entry -> now - entry.createdAt() >= lifetimeMs);
  }
}
