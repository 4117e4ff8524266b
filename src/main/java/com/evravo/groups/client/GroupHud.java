/*
 * Draws the group overlays each frame: toasts always, then, only while in a group, the compass
 * tracker, the waypoint card and a stack of pinned member windows. The pieces share screen space
 * by fixed offsets: the tracker strip spans y 8 to 60, the waypoint card moves to y 64 when a
 * tracker is active, and pinned windows in the top corners shift down 38 when a waypoint is
 * visible. Reaching the group base ends the waypoint and pushes a toast. All data comes from
 * `ClientState` and `ClientConfig` read during the frame.
 */
package com.evravo.groups.client;

import com.evravo.groups.net.NotificationS2C;
import com.evravo.groups.net.SyncS2C;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** In-world overlays: {@link GroupToastHud pop-up toasts} (any state), then while in a group a
 * stack of configurable pinned member windows, the waypoint locator and the compass-style group
 * tracker at top-center. */
public final class GroupHud {

  /**
   * Size of one pinned member window; windows are stacked every H + 3 = 31 pixels.
   */
  private static final int W = 132, H = 28;

  private GroupHud() {}

  public static void render(GuiGraphicsExtractor g) {
    Minecraft mc = Minecraft.getInstance();
    if (mc.player == null || mc.level == null) return;

    // Toasts show regardless of group state.
    GroupToastHud.render(g);
    if (!ClientState.inGroup()) return;

    renderTracker(g, mc);
    renderWaypoint(g, mc);
    UUID waypointId = ClientConfig.waypoint();
    // The waypoint counts as visible only if its id still matches a synced point, which is the
    // same lookup `renderWaypoint` uses.
    boolean waypointVisible = waypointId != null
        && ClientState.sync.points().stream()
            .anyMatch(p -> p.id().equals(waypointId));

    int sw = mc.getWindow().getGuiScaledWidth();
    int sh = mc.getWindow().getGuiScaledHeight();
    // Positions 1 and 3 are right-aligned and all others left. Example: a scaled width of 427
    // gives x = 427 - 132 - 8 = 287.
    int x =
        switch (ClientConfig.hudPosition()) {
          case 1, 3 -> sw - W - 8;
          default -> 8;
        };
    int pinnedCount = ClientConfig.pinned().size();
    int y =
        switch (ClientConfig.hudPosition()) {
          // Bottom positions lift the stack by its full height, counted over all pinned entries
          // with a minimum of one. Example: height 240 and 3 pinned gives 240 - 93 - 8 = 139.
          // Entries skipped later still count, so the stack can end above the bottom edge.
          case 2, 3 -> sh - Math.max(1, pinnedCount) * (H + 3) - 8;
          default -> 8;
        };
    // For the top positions this pushes the stack below the 34-pixel waypoint card plus a small
    // gap.
    if (waypointVisible && ClientConfig.hudPosition() < 2) y += 38;

    for (String s : ClientConfig.pinned()) {
      UUID id;
      // Malformed pinned strings are skipped instead of stopping the whole HUD.
      try {
        id = UUID.fromString(s);
      } catch (IllegalArgumentException e) {
        continue;
      }
      SyncS2C.MemberDto m = ClientState.member(id);
      // Members no longer in the snapshot and the local player are skipped without taking up a
      // slot.
      if (m == null || id.equals(mc.player.getUUID())) continue;
      window(g, m, x, y);
      y += H + 3;
    }
  }

  private static void window(GuiGraphicsExtractor g, SyncS2C.MemberDto m, int x, int y) {
    int w = W, h = H;
    g.fill(x, y, x + w, y + h, Ui.HUD_BG);
    Ui.border(g, x, y, w, h, Ui.LINE);
    // Two-pixel left stripe in the role colour, or grey while the member is offline.
    g.fill(x, y + 1, x + 2, y + h - 1, m.online() ? ClientState.roleColor(m.role()) : 0xFF555555);

    if (ClientConfig.hudShowName()) {
      Ui.text(
          g,
          Ui.fit((ClientState.roleIcon(m.role()).isBlank() ? "" : ClientState.roleIcon(m.role()) + " ") + m.name(), w - 10),
          x + 6,
          y + 3,
          ClientState.roleColor(m.role()));
    }
    if (ClientConfig.hudShowHealth() && m.online() && m.maxHp() > 0) {
      // Segmented health meter: up to ten hearts sized from the widget width.
      int bars = Math.max(1, Math.min(10, (w - 12) / 7));
      // Counts half-steps, so segment i is lit when i * 2 < filled. Example: 7 of 20 HP gives 0.35
      // * 20 = 7, lighting segments 0 to 3 of 10.
      int filled = Math.round(Math.max(0, Math.min(1, m.hp() / m.maxHp())) * bars * 2);
      for (int i = 0; i < bars; i++) {
        int bx = x + 7 + i * 7;
        int c = i * 2 < filled ? Ui.hpColor(m.hp(), m.maxHp()) : 0xFF494949;
        g.fill(bx + 1, y + 17, bx + 5, y + 20, c);
        g.fill(bx, y + 18, bx + 6, y + 22, c);
      }
    } else if (ClientConfig.hudShowHealth() && !m.online()) {
      Ui.text(g, T.s("members.offline"), x + 6, y + 16, Ui.MUTED);
    }
  }

  private static void renderWaypoint(GuiGraphicsExtractor g, Minecraft mc) {
    UUID id = ClientConfig.waypoint();
    if (id == null || ClientState.sync == null) return;
    SyncS2C.PointDto p = ClientState.sync.points().stream().filter(x -> x.id().equals(id)).findFirst().orElse(null);
    // A waypoint id with no matching point draws nothing and is left in the config.
    if (p == null) return;

    int sw = mc.getWindow().getGuiScaledWidth();
    boolean base = isBasePoint(p);
    String icon = base ? baseIconGlyph(p.icon()) : "⌖";
    // The base shows a glyph and a localised name in place of its blank point name, and uses its
    // own colour instead of the tracker colour.
    String name = base ? T.s("base.group_base") : p.name();
    String label = icon + "  " + name;
    int markerColor = base ? p.color() : ClientConfig.trackerColor();
    String meta;
    // In another dimension no distance can be measured, so only the dimension is shown and the
    // marker is muted.
    if (!p.dimension().equals(mc.level.dimension().identifier().toString())) {
      meta = T.s("tracker.other_dim", Ui.dimName(p.dimension()));
      markerColor = Ui.MUTED;
    } else {
      double dx = p.x() + 0.5 - mc.player.getX();
      double dy = p.y() - mc.player.getY();
      double dz = p.z() + 0.5 - mc.player.getZ();
      double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
      // Within 8 blocks of the base the waypoint is toggled off and one toast is pushed; returning
      // skips the card for this frame.
      if (base && dist <= 8.0) {
        ClientConfig.toggleWaypoint(id);
        GroupToastHud.push(new NotificationS2C(
            "tracker.base_reached", List.of(), markerColor));
        return;
      }
      meta = T.s("points.hud_distance", Ui.dist(dist), Ui.bearing(dx, dz), (int) Math.round(dy));
      // Non-base points turn green inside 16 blocks but stay set.
      if (dist < 16 && !base) markerColor = Ui.GREEN;
    }

    // Example: at a scaled width of 200 the cap is max(120, 184) = 184, so the card can be
    // narrower than its 176 minimum plus text.
    int w = Math.min(Math.max(176, Math.max(Ui.font().width(label), Ui.font().width(meta)) + 34), Math.max(120, sw - 16));
    int x = (sw - w) / 2;
    // Places the card below the tracker strip, which ends at y 60, when a tracker is active.
    int y = ClientState.tracker.active() ? 64 : 8;
    locatorCard(g, x, y, w, label, meta, markerColor);
  }

  private static boolean isBasePoint(SyncS2C.PointDto p) {
    return p.category() == 0 && (p.name() == null || p.name().isBlank());
  }

  private static String baseIconGlyph(String id) {
    // A null id is read as home; it and any unknown id fall to the default house glyph.
    return switch (id == null ? "home" : id) {
      case "shield" -> "⬟";
      case "star" -> "✦";
      case "diamond" -> "◆";
      case "flag" -> "⚑";
      case "camp" -> "⌂";
      default -> "⌂";
    };
  }

  /** Compass strip at top-center pointing toward the tracked target. */
  private static void renderTracker(GuiGraphicsExtractor g, Minecraft mc) {
    var t = ClientState.tracker;
    if (!t.active() || mc.player == null || mc.level == null) return;
    int sw = mc.getWindow().getGuiScaledWidth();
    // Keeps the strip between 132 and 300 wide, minus margins, on narrow screens.
    int w = Math.min(300, Math.max(132, sw - 16));
    int x = (sw - w) / 2;
    int y = 8;
    int h = 52;
    g.fill(x, y, x + w, y + h, Ui.HUD_BG);
    Ui.border(g, x, y, w, h, Ui.LINE);
    g.fill(x, y + 1, x + 3, y + h - 1, Ui.GOLD);
    Ui.dot(g, x + 10, y + 7, 7, ClientConfig.trackerColor());

    int textY = y + 4;
    Ui.text(g, Ui.fit(t.name(), Math.max(20, w - 112)), x + 22, textY, Ui.TEXT);
    double rel = 0;
    String meta;
    int metaColor = Ui.SUB;
    if (!t.sameDim()) {
      meta = T.s("tracker.other_dim", Ui.dimName(t.dim()));
    } else {
      double dx = t.x() + 0.5 - mc.player.getX();
      double dy = t.y() - mc.player.getY();
      double dz = t.z() + 0.5 - mc.player.getZ();
      double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
      // Bearing to the target relative to the player's heading (yaw + 180).
      double bearingYaw = Math.toDegrees(Math.atan2(dx, -dz));
      double heading = mc.player.getYRot() + 180.0;
      rel = wrapDegrees(bearingYaw - heading);
      meta = T.s("tracker.distance", Ui.dist(dist), Ui.bearing(dx, dz), (int) Math.round(dy));
      if (dist <= 8.0) metaColor = Ui.GREEN;
    }
    Ui.right(g, Ui.fit(meta, w - 34), x + w - 8, textY, metaColor);

    // Horizontal compass strip with cardinal letters within ±90° of the heading.
    int sl = x + 14, sr = x + w - 14, sc = (sl + sr) / 2;
    int sy = y + 37;
    g.fill(sl, sy, sr, sy + 1, 0xFF575757);
    g.fill(sc, sy - 4, sc + 1, sy + 5, 0xFF777777); // center tick
    String[] cardinals = {"N", "E", "S", "W"};
    double[] cardinalYaw = {0, 90, 180, 270};
    for (int i = 0; i < cardinals.length; i++) {
      // Only cardinals within 90 degrees of the heading are drawn, mapped linearly from -90 to 90
      // onto the strip; one within 1 degree of straight ahead is highlighted.
      double r = wrapDegrees(cardinalYaw[i] - (mc.player.getYRot() + 180.0));
      if (Math.abs(r) > 90) continue;
      int px = sc + (int) Math.round(r / 90.0 * ((sr - sl) / 2.0));
      Ui.center(g, cardinals[i], px, y + 26, Math.abs(r) < 1 ? Ui.GOLD_HI : Ui.SUB);
    }
    if (t.sameDim()) {
      // rel is clamped to ±90, so a target behind the player sits at a strip edge and is drawn
      // muted.
      int tx = sc + (int) Math.round(Math.max(-90, Math.min(90, rel)) / 90.0 * ((sr - sl) / 2.0));
      int c = Math.abs(rel) > 90 ? Ui.MUTED : ClientConfig.trackerColor();
      // pixel-art down chevron on the strip marks the target bearing
      g.fill(tx - 3, sy - 5, tx + 4, sy - 2, c);
      g.fill(tx - 2, sy - 2, tx + 3, sy + 1, c);
      g.fill(tx - 1, sy + 1, tx + 2, sy + 3, c);
    }
  }

  private static double wrapDegrees(double d) {
    // Folds any angle into [-180, 180); the inner + 360 handles Java's negative remainders.
    // Example: 270 gives (450 % 360 + 360) % 360 - 180 = -90.
    return ((d + 180) % 360 + 360) % 360 - 180;
  }

  /** A compact two-line card for the waypoint locator. */
  private static void locatorCard(
      GuiGraphicsExtractor g, int x, int y, int w, String line1, String line2, int color) {
    int h = 34;
    g.fill(x, y, x + w, y + h, Ui.HUD_BG);
    Ui.border(g, x, y, w, h, Ui.LINE);
    g.fill(x, y + 1, x + 3, y + h - 1, Ui.GOLD);
    Ui.dot(g, x + 10, y + 8, 7, color);
    Ui.text(g, Ui.fit(line1, w - 30), x + 23, y + 5, Ui.TEXT);
    // The second line is muted together with the marker only for the other-dimension case.
    Ui.text(g, Ui.fit(line2, w - 30), x + 23, y + 19, color == Ui.MUTED ? Ui.MUTED : Ui.SUB);
  }
}
