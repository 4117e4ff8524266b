/*
 * Builds the group menu from the current SyncS2C snapshot in ClientState. init() lays out one
 * screen: the title bar, then either the no-group view or the tab row and the open tab's method,
 * each adding widgets and queueing drawing steps into back and front. tick() and
 * extractRenderState() compare ClientState.sync with snap by identity and call rebuild() when it
 * changed. Clicks become GroupActionC2S packets through act(), which sends and rebuilds at once.
 * EditBoxes are shared across rebuilds through the boxes map, read and cleared by value(), put()
 * and take().
 */
package com.evravo.groups.client;

import com.evravo.groups.data.Group;
import com.evravo.groups.data.Perm;
import com.evravo.groups.data.Role;
import com.evravo.groups.net.Act;
import com.evravo.groups.net.GroupActionC2S;
import com.evravo.groups.net.SyncS2C;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * The group menu. Outside a group it offers Create, the pending invites and the player's own
 * stats; inside one, eight tabs. Each server action goes out as a GroupActionC2S in the format
 * GroupService parses, and a control is shown only where ClientState says the server will allow
 * it. Trade requests show in the title bar in either state.
 *
 * <p>Layout and text are built together in init() from one snapshot: widgets are added, and what
 * is drawn around them is kept as small drawing steps (back under the widgets, front over them).
 * A new snapshot rebuilds everything; tab, selections, pages and typed text live in fields and in
 * the kept EditBoxes, so nothing the player typed is lost.
 */
public final class GroupMenuScreen extends Screen {
  /**
   * Tab order here fixes both the tab button order and the translation key "menu.tab.<name>"; the
   * index constants below must match these positions.
   */
  private static final String[] TABS = {"members", "points", "base", "tasks", "roles", "alliances", "log", "settings"};
  /**
   * These indexes select the open tab and also name each tab's slot in the page array.
   */
  private static final int MEMBERS = 0, POINTS = 1, BASE = 2, TASKS = 3, ROLES = 4, ALLIANCES = 5, LOG = 6, SETTINGS = 7;
  /** Page slot of the invite list outside a group; the tabs use their own index. */
  private static final int INVITES = 8;
  /**
   * The server's tables for custom roles (GroupService): a saved role sends indexes into them, so
   * the order here must match.
   */
  private static final int[] ROLE_COLORS = {0xFFD0B66A, 0xFF71C6A0, 0xFF70B7E8, 0xFFB99AF2, 0xFFE58B8B, 0xFFE8B66D, 0xFFE6D979, 0xFFF0F0F0, 0xFF65C5C8, 0xFFE68AB7};
  /**
   * Index 0 is the empty string, which the roles editor shows as the "menu.role.no_icon" label and
   * which select() matches for a role with an empty icon.
   */
  private static final String[] ROLE_ICONS = {"", "★", "◆", "✦", "⚑", "⬟", "☘", "⚒", "✚", "☾"};
  /** Corner names in ClientConfig.hudPosition order; toast positions use their own order. */
  private static final String[] HUD_CORNERS = {"top_left", "top_right", "bottom_left", "bottom_right"};
  /**
   * Indexed by ClientConfig.toastPosition(), so that value has to stay within 0 to 3 or the
   * settings tab throws.
   */
  private static final String[] TOAST_CORNERS = {"bottom_right", "bottom_left", "top_right", "top_left"};
  /**
   * Log timestamps show month, day, hour and minute in the system default zone, with no year.
   */
  private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("MM-dd HH:mm").withZone(ZoneId.systemDefault());
  /**
   * Row pitch for list rows: a 20-pixel button plus a 2-pixel gap, which highlight() also assumes
   * when it fills from y - 1 to y + 21.
   */
  private static final int ROW = 22;

  /**
   * Index into TABS; it survives rebuilds and is only read once the player is in a group.
   */
  private int tab = MEMBERS;
  /**
   * init() runs on every rebuild and resize, so this flag makes SUBSCRIBE 1 go out once per
   * opening and lets removed() send SUBSCRIBE 0 only after it did.
   */
  private boolean subscribed;
  /** The snapshot the widgets were built from; a different object in ClientState means rebuild. */
  private SyncS2C snap;
  /** Kept across rebuilds, so typed text and focus survive; keyed by hint key. */
  private final Map<String, EditBox> boxes = new HashMap<>();
  /**
   * Button labels already placed in the current build; init() empties it and button() consults it
   * to number repeated labels.
   */
  private final Set<String> labels = new HashSet<>();
  /**
   * Steps drawn by extractBackground after the dimming and the panel, so they sit under the
   * widgets.
   */
  private final List<Consumer<GuiGraphicsExtractor>> back = new ArrayList<>();
  /**
   * Steps drawn after super.extractRenderState, so they sit over the widgets; lambdas here can
   * read live values such as the player's position each frame.
   */
  private final List<Consumer<GuiGraphicsExtractor>> front = new ArrayList<>();
  /**
   * Nine page slots: one per tab index 0 to 7 plus INVITES at 8; page() clamps each slot against
   * the current list length.
   */
  private final int[] page = new int[9];
  /**
   * Ids of the selected rows; a null or stale id makes each list fall back to its first entry.
   */
  private UUID selInvite, selMember, selPoint, selTask, selAlliance;
  /** Officer, member or a custom role id; -1 is a new role being made. */
  private int selRole = Role.OFFICER.ordinal();
  /**
   * pointCategory starts at 1 because category 0 marks the base; taskType cycles 0 to 2; roleColor
   * and roleIcon index ROLE_COLORS and ROLE_ICONS; newRolePerms is the mask of a role not yet
   * saved.
   */
  private int pointCategory = 1, taskType, roleColor, roleIcon, newRolePerms;
  /**
   * Panel bounds are recomputed in every init(); mouseX and mouseY are stored each frame for the
   * player preview drawn in a front step.
   */
  private int panelX, panelY, panelW, panelH, mouseX, mouseY;
  /** Cursor of the two-column action grid (flow). */
  private int flowX, flowY, flowW, flowCol;

  public GroupMenuScreen() {
    super(T.t("menu.title"));
  }

  /** Used by BaseConfigScreen to come back after saving or removing a base. */
  public static GroupMenuScreen openBaseTab() {
    // The tab is set before the screen is shown, so the first init() already builds the Base tab.
    GroupMenuScreen screen = new GroupMenuScreen();
    screen.tab = BASE;
    return screen;
  }

  @Override
  protected void init() {
    // The server sends members' items only to players who have the menu open.
    if (!subscribed) {
      subscribed = true;
      send(GroupActionC2S.value(Act.SUBSCRIBE, 1));
    }
    // snap is recorded before building, so the identity check in tick() stays quiet until
    // ClientState holds a different snapshot.
    snap = ClientState.sync;
    // init() is also called by the Screen itself on resize, so every list of widgets, labels and
    // drawing steps is emptied here; otherwise steps from the previous layout would be drawn
    // again.
    clearWidgets();
    labels.clear();
    back.clear();
    front.clear();
    // The panel is at most 620 by 348 and keeps a 6-pixel margin on each side, never less than 1
    // pixel; for example a 500-wide window gives panelW 488 and panelX 6.
    panelW = Math.min(620, Math.max(1, width - 12));
    panelH = Math.min(348, Math.max(1, height - 12));
    panelX = (width - panelW) / 2;
    panelY = (height - panelH) / 2;
    // x and w are the inner column after a 10-pixel padding; bottom is the lowest y any tab may
    // use.
    int x = panelX + 10, w = panelW - 20, bottom = panelY + panelH - 6;
    SyncS2C s = snap;
    String title = T.s("menu.title") + (s != null && s.inGroup() ? " · " + s.groupName() : "");
    text(title, x, panelY + 9, Ui.GOLD);
    // Without a snapshot only the title and a waiting line are drawn and no widgets exist.
    if (s == null) {
      text(T.s("menu.waiting"), x, panelY + 30, Ui.MUTED);
      return;
    }
    // used accumulates the width taken by the title and role label so tradeRequest can shrink its
    // line to fit beside them.
    int used = font.width(title);
    if (s.inGroup()) {
      int role = s.myRole();
      String icon = ClientState.roleIcon(role);
      String label = (icon.isBlank() ? "" : icon + " ") + ClientState.roleLabel(role);
      text(label, x + used + 8, panelY + 9, ClientState.roleColor(role));
      used += 8 + font.width(label);
    }
    // Placed before the in-group branch, so a trade request shows in both states.
    tradeRequest(s, x, w, used);
    if (!s.inGroup()) {
      outside(s, x, panelY + 27, w, bottom);
      return;
    }
    // Eight tabs share the width minus seven 4-pixel gaps; with w = 600 each tab is (600 - 28) / 8
    // = 71 pixels.
    int tw = (w - 4 * (TABS.length - 1)) / TABS.length;
    for (int i = 0; i < TABS.length; i++) {
      int index = i, tx = x + i * (tw + 4);
      // index copies i because the lambda needs an effectively final value.
      button(T.s("menu.tab." + TABS[i]), tx, panelY + 25, tw, () -> { tab = index; rebuild(); });
      // A gold line under the open tab; the buttons stay clickable.
      if (i == tab) back.add(g -> g.fill(tx, panelY + 46, tx + tw, panelY + 47, Ui.GOLD));
    }
    // Content starts below the tab buttons and the gold underline at panelY + 46.
    int top = panelY + 51;
    // MEMBERS falls into default, so any unexpected tab value also shows the member list.
    switch (tab) {
      case POINTS -> points(s, x, top, w, bottom);
      case BASE -> base(s, x, top, w, bottom);
      case TASKS -> tasks(s, x, top, w, bottom);
      case ROLES -> roles(s, x, top, w, bottom);
      case ALLIANCES -> alliances(s, x, top, w, bottom);
      case LOG -> log(s, x, top, w, bottom);
      case SETTINGS -> settings(s, x, top, w);
      default -> members(s, x, top, w, bottom);
    }
  }

  private void rebuild() {
    clearWidgets();
    init();
  }

  @Override
  public void tick() {
    // A reference comparison is enough: ClientState replaces the whole snapshot object when a new
    // one arrives.
    if (ClientState.sync != snap) rebuild();
  }

  @Override
  public void removed() {
    // Only unsubscribes if init() subscribed, so the server sees one SUBSCRIBE 1 and one SUBSCRIBE
    // 0 per opening.
    if (subscribed) {
      subscribed = false;
      send(GroupActionC2S.value(Act.SUBSCRIBE, 0));
    }
  }

  @Override
  public boolean isPauseScreen() {
    // The world keeps running while the menu is open.
    return false;
  }

  @Override
  public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
    // Order matters: dim the world, draw the panel, then the back steps, all under the widgets.
    g.fill(0, 0, width, height, Ui.DIM);
    Ui.panel(g, panelX, panelY, panelW, panelH);
    for (var step : back) step.accept(g);
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
    // The snapshot is read once per frame; a new one rebuilds before anything is drawn.
    if (ClientState.sync != snap) rebuild();
    // Saved before the front steps run so the member preview can follow the cursor this frame.
    this.mouseX = mouseX;
    this.mouseY = mouseY;
    super.extractRenderState(g, mouseX, mouseY, delta);
    for (var step : front) step.accept(g);
  }

  // ---------------------------------------------------------------- outside a group

  private void outside(SyncS2C s, int x, int top, int w, int bottom) {
    // The left column takes 11/20 of the width and the right column the rest after a 10-pixel gap;
    // with w = 600, lw is 330, rw 260 and rx starts 340 pixels in.
    int lw = w * 11 / 20, rx = x + lw + 10, rw = w - lw - 10;
    text(T.s("menu.create_title"), x, top, Ui.GOLD);
    box("menu.hint.group_name", x, top + 13, lw - 84, 24);
    button(T.s("menu.create"), x + lw - 80, top + 12, 80, () -> submit(Act.CREATE, "menu.hint.group_name"));
    text(T.s("menu.invites"), x, top + 42, Ui.GOLD);
    // Trade requests arrive in the same list but are answered from the title bar, so they are
    // filtered out here.
    List<SyncS2C.InviteDto> invites = s.invites().stream().filter(i -> !i.trade()).toList();
    // Falls back to the first invite when nothing or a vanished invite was selected.
    SyncS2C.InviteDto sel = invites.stream().filter(i -> i.id().equals(selInvite)).findFirst().orElse(invites.isEmpty() ? null : invites.get(0));
    if (invites.isEmpty()) text(T.s("menu.no_invites"), x, top + 56, Ui.MUTED);
    int y = top + 54;
    for (var invite : page(invites, INVITES, x, y, lw, bottom, ROW)) {
      highlight(invite == sel, x, y, lw);
      button(invite.groupName(), x, y, 120, () -> { selInvite = invite.id(); rebuild(); });
      // The inviter line gets the space between the 120-pixel name button plus its gap and the 106
      // pixels kept for Accept and Decline.
      text(Ui.fit(T.s("menu.invited_by", invite.inviter()), lw - 236), x + 126, y + 6, Ui.SUB);
      // Only the selected invite carries its Accept and Decline, so the labels stay unique.
      if (invite == sel) {
        button(T.s("menu.accept"), x + lw - 106, y, 52, () -> act(GroupActionC2S.of(Act.ACCEPT_INVITE, invite.id())));
        button(T.s("menu.decline"), x + lw - 52, y, 52, () -> act(GroupActionC2S.of(Act.DECLINE_INVITE, invite.id())));
      }
      y += ROW;
    }
    text(T.s("menu.your_stats"), rx, top, Ui.GOLD);
    statGrid(s.self(), rx, top + 13, rw, 3);
  }

  /** Trade requests share the invite list (trade flag, requester id); the oldest one is answered first. */
  private void tradeRequest(SyncS2C s, int x, int w, int used) {
    List<SyncS2C.InviteDto> trades = s.invites().stream().filter(SyncS2C.InviteDto::trade).toList();
    if (trades.isEmpty()) return;
    SyncS2C.InviteDto t = trades.get(0);
    // With three waiting requests the first is named and the rest show as a "more waiting" count
    // of 2.
    String line = T.s("menu.trade_request", t.inviter()) + (trades.size() > 1 ? " " + T.s("menu.more_waiting", trades.size() - 1) : "");
    // The line gives way to the title on its left.
    front.add(g -> Ui.right(g, Ui.fit(line, Math.max(30, w - 200 - used)), x + w - 192, panelY + 9, Ui.GOLD_HI));
    // Both buttons sit in the title bar at panelY + 3, right-aligned inside the inner width.
    button(T.s("menu.trade_accept"), x + w - 186, panelY + 3, 92, () -> act(GroupActionC2S.of(Act.TRADE_ACCEPT, t.id())));
    button(T.s("menu.trade_decline"), x + w - 90, panelY + 3, 90, () -> act(GroupActionC2S.of(Act.TRADE_DECLINE, t.id())));
  }

  // ---------------------------------------------------------------- members

  private void members(SyncS2C s, int x, int top, int w, int bottom) {
    // Same split as the other list tabs: list on the left, details of the selected member on the
    // right.
    int lw = w * 11 / 20, rx = x + lw + 10, rw = w - lw - 10;
    int sort = ClientConfig.memberSort();
    boolean descending = ClientConfig.memberSortDescending(), onlineOnly = ClientConfig.membersOnlineOnly();
    // The sort key cycles 0 to 10 and wraps; sortedMembers maps each value to a comparator, with 0
    // falling to name order.
    button(T.s("menu.sort", T.s("menu.sort." + sort)), x, top, 110, () -> { ClientConfig.setMemberSort((sort + 1) % 11); rebuild(); });
    button(T.s(descending ? "menu.descending" : "menu.ascending"), x + 114, top, 80, () -> { ClientConfig.setMemberSortDescending(!descending); rebuild(); });
    // The online-only toggle takes whatever width is left after the sort and direction buttons.
    button(toggle("menu.online_only", onlineOnly), x + 198, top, lw - 198, () -> { ClientConfig.setMembersOnlineOnly(!onlineOnly); rebuild(); });

    List<SyncS2C.MemberDto> list = sortedMembers(s, sort, descending, onlineOnly);
    SyncS2C.MemberDto sel = list.stream().filter(m -> m.id().equals(selMember)).findFirst().orElse(list.isEmpty() ? null : list.get(0));
    int y = top + 24;
    // bottom - 24 keeps the invite, leave and disband row free beneath the list.
    for (var m : page(list, MEMBERS, x, y, lw, bottom - 24, ROW)) {
      int color = ClientState.roleColor(m.role());
      highlight(m == sel, x, y, lw);
      text(ClientState.roleIcon(m.role()), x + 1, y + 6, color);
      button(m.name(), x + 10, y, 88, () -> { selMember = m.id(); rebuild(); });
      text(Ui.fit(ClientState.roleLabel(m.role()), 46), x + 102, y + 6, color);
      // dotY copies y because y keeps changing in the loop and the lambdas need the row's own
      // value.
      int dotY = y;
      back.add(g -> Ui.dot(g, x + 151, dotY + 7, 6, m.online() ? Ui.GREEN : 0xFF555555));
      // Distance and direction follow the local player between snapshots.
      front.add(g -> Ui.text(g, Ui.fit(status(m), lw - 206), x + 160, dotY + 6, m.online() ? Ui.SUB : Ui.MUTED));
      // Health is drawn only for online members whose maxHp the server filled in; a zero maxHp
      // means no vitals were sent.
      if (m.online() && m.maxHp() > 0) {
        front.add(g -> Ui.right(g, Ui.hp(m.hp(), m.maxHp()), x + lw, dotY + 6, Ui.hpColor(m.hp(), m.maxHp())));
      }
      y += ROW;
    }
    if (list.isEmpty()) text(T.s("menu.no_members"), x, y + 6, Ui.MUTED);

    // The action row sits 20 pixels above bottom, matching the 24 pixels the list left free.
    int by = bottom - 20;
    if (ClientState.can(Perm.INVITE)) {
      box("menu.hint.player_name", x, by + 1, 112, 16);
      button(T.s("menu.invite"), x + 116, by, 60, () -> submit(Act.INVITE, "menu.hint.player_name"));
    }
    // Leave is offered to everyone; Disband only to the leader.
    button(T.s("menu.leave"), x + lw - 136, by, 66, () -> act(GroupActionC2S.of(Act.LEAVE)));
    if (ClientState.isLeader()) button(T.s("menu.disband"), x + lw - 66, by, 66, () -> act(GroupActionC2S.of(Act.DISBAND)));
    // The detail panel is built only when the list is not empty.
    if (sel != null) member(s, sel, rx, top, rw);
  }

  private void member(SyncS2C s, SyncS2C.MemberDto m, int x, int y, int w) {
    String icon = ClientState.roleIcon(m.role());
    text(Ui.fit((icon.isBlank() ? "" : icon + " ") + m.name() + " · " + ClientState.roleLabel(m.role()), w), x, y, ClientState.roleColor(m.role()));
    // Vitals show whenever maxHp is set; an offline member without them gets the last-seen status,
    // while an online one without them gets no second line.
    if (m.maxHp() > 0) {
      text(Ui.fit(T.s("menu.vitals", Ui.hp(m.hp(), m.maxHp()), m.armor(), m.level(), m.food()), w), x, y + 12, Ui.SUB);
    } else if (!m.online()) {
      text(status(m), x, y + 12, Ui.MUTED);
    }
    // The card is 56 by 88 and the preview is drawn 1 pixel inside it, from y + 25 to y + 111.
    back.add(g -> Ui.card(g, x, y + 24, 56, 88));
    front.add(g -> {
      // Looked up in the front step, so the preview entity is fetched every frame rather than once
      // per build.
      LivingEntity entity = PlayerPreview.entityFor(m);
      if (entity != null) PlayerPreview.draw(g, entity, x + 1, y + 25, x + 55, y + 111, mouseX, mouseY);
    });
    if (m.stats().visible()) statGrid(m.stats(), x + 60, y + 24, w - 60, 3);
    else text(T.s("menu.stats_hidden"), x + 62, y + 30, Ui.MUTED);

    // Actions start below the card: 24 for the two text lines, 88 for the card and 6 of gap.
    int ay = y + 118;
    if (m.itemsVisible()) {
      List<String> items = new ArrayList<>();
      // Empty stacks are skipped; items fill two columns on a 9-pixel pitch, so 5 items take 3
      // rows and push ay down by 27 + 4.
      for (ItemStack stack : m.items()) {
        if (!stack.isEmpty()) items.add(stack.getHoverName().getString() + " ×" + stack.getCount());
      }
      if (items.isEmpty()) items.add(T.s("menu.no_items"));
      int cw = (w - 4) / 2;
      for (int i = 0; i < items.size(); i++) text(Ui.fit(items.get(i), cw), x + (i % 2) * (cw + 4), ay + (i / 2) * 9, Ui.TEXT);
      ay += (items.size() + 1) / 2 * 9 + 4;
    }

    // The actions mirror the server's checks for each of them.
    UUID id = m.id();
    boolean self = id.equals(ClientState.myId()), leader = ClientState.isLeader();
    int role = m.role();
    flow(x, ay, w);
    // Pinning is stored only in ClientConfig and never reaches the server.
    if (!self) flow(T.s(ClientConfig.isPinned(id) ? "menu.unpin" : "menu.pin"), false, () -> { ClientConfig.togglePinned(id); rebuild(); });
    // Stop tracking appears only for the member the snapshot says is being tracked; otherwise
    // Track needs an online member and the TRACK permission.
    if (!self && id.equals(s.tracking())) flow(T.s("menu.track_stop"), false, () -> act(GroupActionC2S.of(Act.TRACK_STOP)));
    else if (!self && m.online() && ClientState.can(Perm.TRACK)) flow(T.s("menu.track"), false, () -> act(GroupActionC2S.of(Act.TRACK_START, id)));
    // The server also wants the partner to hold TRADE.
    if (!self && m.online() && ClientState.can(Perm.TRADE) && (permsOf(s, role) & Perm.TRADE.bit()) != 0) {
      flow(T.s("menu.trade"), false, () -> act(GroupActionC2S.of(Act.TRADE_REQUEST, id)));
    }
    // Kick never targets the leader, and an officer can only be kicked by the leader.
    if (!self && ClientState.can(Perm.KICK) && role != Role.LEADER.ordinal() && (role != Role.OFFICER.ordinal() || leader)) {
      flow(T.s("menu.kick"), false, () -> act(GroupActionC2S.of(Act.KICK, id)));
    }
    if (leader && !self) {
      // Only the role the member does not already have is offered.
      if (role != Role.OFFICER.ordinal()) flow(T.s("menu.make_officer"), false, () -> act(new GroupActionC2S(Act.SET_ROLE, id, "", Role.OFFICER.ordinal())));
      if (role != Role.MEMBER.ordinal()) flow(T.s("menu.make_member"), false, () -> act(new GroupActionC2S(Act.SET_ROLE, id, "", Role.MEMBER.ordinal())));
    }
    // Assign role steps to the next role in the cycle officer, member, custom roles; only the
    // leader may hand out officer, and nobody changes the leader or (without leading) themself.
    if (!self && role != Role.LEADER.ordinal() && (leader || ClientState.can(Perm.MANAGE_ROLES))) {
      // Non-leaders get a cycle without officer, since only the leader hands that role out.
      List<Integer> cycle = new ArrayList<>();
      if (leader) cycle.add(Role.OFFICER.ordinal());
      cycle.add(Role.MEMBER.ordinal());
      for (var r : s.customRoles()) cycle.add(r.id());
      // For a member with custom roles A and B the next role is A, and B wraps to the first entry;
      // a role missing from the cycle gives indexOf -1, so next is the first entry.
      int next = cycle.get((cycle.indexOf(role) + 1) % cycle.size());
      // With a single-entry cycle next equals role and no button is shown; the label is wide, so
      // it takes a row of its own.
      if (next != role) flow(T.s("menu.assign_role", ClientState.roleLabel(next)), true, () -> act(new GroupActionC2S(Act.CUSTOM_ROLE_ASSIGN, id, "", next)));
    }
    if (leader && !self) flow(T.s("menu.transfer"), false, () -> act(GroupActionC2S.of(Act.TRANSFER, id)));
  }

  private static List<SyncS2C.MemberDto> sortedMembers(SyncS2C s, int sort, boolean descending, boolean onlineOnly) {
    // Sort keys 1 to 10 pick a comparator; 0 and any other value sort by lower-cased name.
    Comparator<SyncS2C.MemberDto> by = switch (sort) {
      // Leader, officer, custom roles, then member.
      case 1 -> Comparator.comparingInt(m -> m.role() == Role.MEMBER.ordinal() ? Integer.MAX_VALUE : m.role());
      // Online first, then the most recently seen.
      case 2 -> Comparator.<SyncS2C.MemberDto>comparingInt(m -> m.online() ? 0 : 1).thenComparingLong(m -> -m.lastSeenMillis());
      // Members whose distance is unknown (negative) sort last when ascending.
      case 3 -> Comparator.comparingDouble(m -> {
        double d = ClientState.distanceTo(m);
        return d < 0 ? Double.MAX_VALUE : d;
      });
      case 4 -> Comparator.comparingDouble(m -> m.hp());
      case 5 -> Comparator.comparingInt(m -> m.armor());
      case 6 -> Comparator.comparingDouble(m -> m.level() + m.xpProgress());
      case 7 -> Comparator.comparingInt(m -> m.food());
      case 8 -> Comparator.comparingInt(m -> m.stats().deaths());
      case 9 -> Comparator.comparingInt(m -> m.stats().mobKills() + m.stats().playerKills());
      case 10 -> Comparator.comparingLong(m -> m.stats().playTicks());
      default -> Comparator.comparing(m -> m.name().toLowerCase(Locale.ROOT));
    };
    by = by.thenComparing(m -> m.name().toLowerCase(Locale.ROOT));
    if (descending) by = by.reversed();
    // Filtering happens before sorting; toList() returns an unmodifiable list.
    return s.members().stream().filter(m -> !onlineOnly || m.online()).sorted(by).toList();
  }

  /** "You", online with distance and direction, or offline with the time since last seen. */
  private String status(SyncS2C.MemberDto m) {
    if (m.id().equals(ClientState.myId())) return T.s("menu.you");
    if (!m.online()) {
      // A last-seen time of zero or less means unknown and shows plain offline; the elapsed
      // milliseconds divided by 50 become game ticks for Ui.time.
      return m.lastSeenMillis() <= 0 ? T.s("members.offline")
          : T.s("menu.last_seen", Ui.time(Math.max(0, System.currentTimeMillis() - m.lastSeenMillis()) / 50));
    }
    double d = ClientState.distanceTo(m);
    if (d < 0 || minecraft.player == null) return T.s("menu.online");
    // The arrow points from the player to the block centre, hence the + 0.5 on x and z.
    return T.s("menu.online") + " · " + Ui.dist(d) + " " + Ui.arrow(m.x() + 0.5 - minecraft.player.getX(), m.z() + 0.5 - minecraft.player.getZ());
  }

  /** The permission mask a role id carries, as Group.permsOf works it out on the server. */
  private static int permsOf(SyncS2C s, int roleId) {
    // The leader holds every permission; an id that matches no custom role falls back to the
    // member mask.
    if (roleId == Role.LEADER.ordinal()) return Perm.all();
    if (roleId == Role.OFFICER.ordinal()) return s.officerPerms();
    for (var r : s.customRoles()) if (r.id() == roleId) return r.permissions();
    return s.memberPerms();
  }

  // ---------------------------------------------------------------- points

  private void points(SyncS2C s, int x, int top, int w, int bottom) {
    int lw = w * 11 / 20, rx = x + lw + 10, rw = w - lw - 10;
    // The unnamed category-0 point is the base and belongs to the Base tab.
    List<SyncS2C.PointDto> list = s.points().stream().filter(p -> !isBase(p)).toList();
    SyncS2C.PointDto sel = list.stream().filter(p -> p.id().equals(selPoint)).findFirst().orElse(list.isEmpty() ? null : list.get(0));
    if (list.isEmpty()) text(T.s("menu.no_points"), x, top + 6, Ui.MUTED);
    int y = top;
    for (var p : page(list, POINTS, x, y, lw, bottom, ROW)) {
      highlight(p == sel, x, y, lw);
      button(p.name(), x, y, 120, () -> { selPoint = p.id(); rebuild(); });
      text(Ui.fit(category(p.category()), 52), x + 124, y + 6, Ui.SUB);
      text(Ui.fit(p.creatorName(), 66), x + 180, y + 6, Ui.MUTED);
      int rowY = y;
      // where() is called in a front step, so the distance updates as the player moves.
      front.add(g -> Ui.right(g, Ui.fit(where(p.dimension(), p.x(), p.y(), p.z()), lw - 250), x + lw, rowY + 6, Ui.SUB));
      y += ROW;
    }
    if (sel != null) {
      text(Ui.fit(sel.name(), rw), rx, top, Ui.GOLD);
      text(Ui.fit(category(sel.category()) + " · " + T.s("menu.created_by", sel.creatorName()), rw), rx, top + 12, Ui.SUB);
      text(Ui.fit(T.s("menu.position", sel.x(), sel.y(), sel.z(), Ui.dimName(sel.dimension())), rw), rx, top + 24, Ui.SUB);
      front.add(g -> Ui.text(g, Ui.fit(where(sel.dimension(), sel.x(), sel.y(), sel.z()), rw), rx, top + 36, Ui.TEXT));
      flow(rx, top + 50, rw);
      UUID id = sel.id();
      flow(toggle("menu.waypoint", ClientConfig.isWaypoint(id)), false, () -> { ClientConfig.toggleWaypoint(id); rebuild(); });
      // The creator may always delete a point, others need MANAGE_BASE.
      if (sel.creator().equals(ClientState.myId()) || ClientState.can(Perm.MANAGE_BASE)) {
        flow(T.s("menu.point_delete"), false, () -> act(GroupActionC2S.of(Act.POINT_DELETE, id)));
      }
    }
    // The new-point form sits at the bottom of the right column, under the selected point's
    // details.
    if (ClientState.can(Perm.MANAGE_BASE)) {
      text(T.s("menu.point_new"), rx, bottom - 56, Ui.GOLD);
      box("menu.hint.point_name", rx, bottom - 43, rw, Group.POINT_NAME_MAX);
      // Category cycles 1, 2, 3, 1 and never reaches 0.
      button(T.s("menu.category", category(pointCategory)), rx, bottom - 20, rw - 94, () -> { pointCategory = pointCategory % 3 + 1; rebuild(); });
      // Added at the player's own position; category 0 is kept for the base.
      button(T.s("menu.point_add"), rx + rw - 90, bottom - 20, 90, () -> {
        String name = take("menu.hint.point_name");
        // NONE stands for no target id; the server places the point at the player's position.
        act(new GroupActionC2S(Act.POINT_ADD, GroupActionC2S.NONE, name, pointCategory));
      });
    }
  }

  private static boolean isBase(SyncS2C.PointDto p) {
    // Only a blank name makes a category-0 point the base; a named one is listed with the other
    // points.
    return p.category() == 0 && (p.name() == null || p.name().isBlank());
  }

  private static String category(int category) {
    // Out-of-range categories are clamped, so 0 shows the label of 1 and anything above 3 that of
    // 3.
    return T.s("menu.category." + Math.max(1, Math.min(3, category)));
  }

  /** Distance and direction to a block in the player's dimension, else the other dimension's name. */
  private String where(String dim, int bx, int by, int bz) {
    var player = minecraft.player;
    // Without a player or level there is nothing to measure from, so the text is empty.
    if (player == null || minecraft.level == null) return "";
    // A point in another dimension shows that dimension's name instead of a distance.
    if (!dim.equals(minecraft.level.dimension().identifier().toString())) return Ui.dimName(dim);
    // Distance is three-dimensional, while the arrow uses only x and z.
    double dx = bx + 0.5 - player.getX(), dy = by - player.getY(), dz = bz + 0.5 - player.getZ();
    return Ui.dist(Math.sqrt(dx * dx + dy * dy + dz * dz)) + " " + Ui.arrow(dx, dz);
  }

  // ---------------------------------------------------------------- base

  private void base(SyncS2C s, int x, int top, int w, int bottom) {
    // The first base-type point found is used; the tab shows no base when there is none.
    SyncS2C.PointDto base = s.points().stream().filter(GroupMenuScreen::isBase).findFirst().orElse(null);
    // The card stops 16 pixels above bottom to leave room for the hint line at bottom - 9.
    back.add(g -> Ui.card(g, x, top, w, bottom - top - 16));
    int tx = x + 8, tw = w - 16;
    if (base == null) {
      text(T.s("menu.base.none"), tx, top + 8, Ui.MUTED);
    } else {
      // The heading takes its text colour from the base point itself.
      text(T.s("base.group_base"), tx, top + 8, base.color());
      text(T.s("menu.position", base.x(), base.y(), base.z(), Ui.dimName(base.dimension())), tx, top + 22, Ui.TEXT);
      text(T.s("menu.base.radius", s.baseRadius()), tx, top + 34, Ui.SUB);
      text(T.s("menu.created_by", base.creatorName()), tx, top + 46, Ui.SUB);
      front.add(g -> Ui.text(g, where(base.dimension(), base.x(), base.y(), base.z()), tx, top + 58, Ui.SUB));
      // atBase is only set where the viewer may see presence (and for themself).
      List<String> present = s.members().stream().filter(SyncS2C.MemberDto::atBase).map(SyncS2C.MemberDto::name).toList();
      String who = present.isEmpty() ? T.s("menu.base.nobody") : String.join(", ", present);
      // The list of members present is wrapped to at most three lines.
      wrap(T.s("menu.base.present", who), tx, top + 76, tw, 3, Ui.TEXT);
      // The action grid is capped at 400 pixels so its buttons do not stretch across a wide panel.
      flow(tx, top + 112, Math.min(tw, 400));
      if (ClientState.can(Perm.TELEPORT_BASE)) flow(T.s("menu.base.teleport"), false, () -> act(GroupActionC2S.of(Act.BASE_TELEPORT)));
      flow(toggle("menu.waypoint", ClientConfig.isWaypoint(base.id())), false, () -> { ClientConfig.toggleWaypoint(base.id()); rebuild(); });
      if (ClientState.isLeader()) flow(T.s("base.remove"), false, () -> act(GroupActionC2S.of(Act.BASE_REMOVE, base.id())));
    }
    text(Ui.fit(T.s("menu.base.hint"), w), x, bottom - 9, Ui.MUTED);
  }

  // ---------------------------------------------------------------- tasks

  private void tasks(SyncS2C s, int x, int top, int w, int bottom) {
    int lw = w * 11 / 20, rx = x + lw + 10, rw = w - lw - 10;
    List<SyncS2C.TaskDto> list = s.tasks();
    SyncS2C.TaskDto sel = list.stream().filter(t -> t.id().equals(selTask)).findFirst().orElse(list.isEmpty() ? null : list.get(0));
    if (list.isEmpty()) text(T.s("menu.no_tasks"), x, top + 6, Ui.MUTED);
    int y = top;
    for (var t : page(list, TASKS, x, y, lw, bottom, ROW)) {
      highlight(t == sel, x, y, lw);
      // A tick mark for completed tasks and a circle for open ones.
      text(t.completed() ? "✔" : "○", x + 1, y + 6, t.completed() ? Ui.GREEN : Ui.MUTED);
      button(t.title(), x + 10, y, 130, () -> { selTask = t.id(); rebuild(); });
      text(Ui.fit(T.s("menu.task_type." + t.type()), 48), x + 146, y + 6, Ui.SUB);
      String progress = progress(t);
      // The note gets what is left between the type label and the right-aligned progress text.
      text(Ui.fit(t.note(), lw - 206 - font.width(progress)), x + 198, y + 6, Ui.MUTED);
      int rowY = y;
      front.add(g -> Ui.right(g, progress, x + lw, rowY + 6, t.completed() ? Ui.GREEN : Ui.TEXT));
      y += ROW;
    }
    boolean manage = ClientState.can(Perm.MANAGE_TASKS);
    if (sel != null) {
      text(Ui.fit(sel.title(), rw), rx, top, Ui.GOLD);
      // wrap() returns the y below the note, so the lines after it move with the note's length.
      int ty = wrap(sel.note(), rx, top + 12, rw, 2, Ui.SUB);
      // Type 1 is an item task, so its item id is shown after the type name.
      String type = T.s("menu.task_type." + sel.type()) + (sel.type() == 1 ? " · " + sel.itemId() : "");
      text(Ui.fit(type, rw), rx, ty, Ui.SUB);
      text(Ui.fit(T.s("menu.task.progress", sel.progress(), sel.targetAmount()) + " · "
          + T.s(sel.completed() ? "menu.task.state_done" : "menu.task.state_open"), rw), rx, ty + 12, sel.completed() ? Ui.GREEN : Ui.TEXT);
      text(Ui.fit(T.s("menu.created_by", sel.creatorName()), rw), rx, ty + 24, Ui.MUTED);
      flow(rx, ty + 38, rw);
      UUID id = sel.id();
      // Item tasks finish by themselves; the others anyone may tick off or reopen.
      if (sel.type() != 1) flow(T.s(sel.completed() ? "menu.task.reopen" : "menu.task.done"), false, () -> act(GroupActionC2S.of(Act.TASK_TOGGLE, id)));
      if (manage) flow(T.s("menu.task.delete"), false, () -> act(GroupActionC2S.of(Act.TASK_DELETE, id)));
    }
    if (manage) {
      text(T.s("menu.task.new"), rx, bottom - 100, Ui.GOLD);
      // Maximum lengths: title 40, note 96, item 64, amount 7 characters.
      box("menu.hint.task_title", rx, bottom - 87, rw, 40);
      box("menu.hint.task_note", rx, bottom - 65, rw, 96);
      box("menu.hint.task_item", rx, bottom - 43, rw - 64, 64);
      box("menu.hint.task_amount", rx + rw - 60, bottom - 43, 60, 7);
      // Task type cycles 0, 1, 2 and wraps.
      button(T.s("menu.task.type", T.s("menu.task_type." + taskType)), rx, bottom - 20, rw - 94, () -> { taskType = (taskType + 1) % 3; rebuild(); });
      button(T.s("menu.task.create"), rx + rw - 90, bottom - 20, 90, () -> {
        // The type rides in the top 8 bits of the value, the amount in the low 24.
        int amount = Math.max(0, Math.min(0xFFFFFF, number(take("menu.hint.task_amount"), 1)));
        // Title, note and item are joined with newlines; take() empties each box before the packet
        // is sent.
        String text = take("menu.hint.task_title") + "\n" + take("menu.hint.task_note") + "\n" + take("menu.hint.task_item");
        act(new GroupActionC2S(Act.TASK_CREATE, GroupActionC2S.NONE, text, (taskType << 24) | amount));
      });
    }
  }

  private static String progress(SyncS2C.TaskDto t) {
    // Item tasks show a count such as 3/10; the others show open or done.
    return t.type() == 1 ? t.progress() + "/" + t.targetAmount() : T.s(t.completed() ? "menu.task.state_done" : "menu.task.state_open");
  }

  // ---------------------------------------------------------------- roles

  private void roles(SyncS2C s, int x, int top, int w, int bottom) {
    boolean leader = ClientState.isLeader();
    // The leader is not listed because its permissions cannot be edited.
    List<Integer> ids = new ArrayList<>(List.of(Role.OFFICER.ordinal(), Role.MEMBER.ordinal()));
    for (var r : s.customRoles()) ids.add(r.id());
    // A leader may keep the new-role slot; anyone else, or a custom role that no longer exists, is
    // reset to officer.
    if (selRole == -1 ? !leader : !ids.contains(selRole)) selRole = Role.OFFICER.ordinal();
    int lw = 130, y = top;
    for (int id : ids) {
      highlight(id == selRole, x, y, lw);
      text(ClientState.roleIcon(id), x + 1, y + 6, ClientState.roleColor(id));
      button(ClientState.roleLabel(id), x + 10, y, lw - 10, () -> select(s, id));
      y += ROW;
    }
    // The new-role entry appears only for the leader and only while fewer than MAX_CUSTOM_ROLES
    // exist.
    if (leader && s.customRoles().size() < Group.MAX_CUSTOM_ROLES) {
      highlight(selRole == -1, x, y, lw);
      button(T.s("menu.role.new"), x + 10, y, lw - 10, () -> select(s, -1));
    }

    int rx = x + lw + 10, rw = w - lw - 10;
    int perms = selRole == -1 ? newRolePerms : permsOf(s, selRole);
    text(T.s("menu.role.perms", selRole == -1 ? T.s("menu.role.new") : ClientState.roleLabel(selRole)), rx, top, Ui.GOLD);
    int cw = (rw - 4) / 2;
    Perm[] all = Perm.values();
    for (int i = 0; i < all.length; i++) {
      Perm perm = all[i];
      boolean on = (perms & perm.bit()) != 0;
      // Permissions fill two columns in Perm order, one ROW per pair.
      int cx = rx + (i % 2) * (cw + 4), cy = top + 13 + (i / 2) * ROW;
      String label = toggle(perm.key(), on);
      // Non-leaders see the mask as plain text and cannot change it.
      if (!leader) text(label, cx, cy + 6, on ? Ui.TEXT : Ui.MUTED);
      // A new role keeps its mask here until Save; an existing one changes on the server at once.
      else if (selRole == -1) button(label, cx, cy, cw, () -> { newRolePerms ^= perm.bit(); rebuild(); });
      else button(label, cx, cy, cw, () -> act(new GroupActionC2S(Act.SET_PERM, GroupActionC2S.NONE, on ? "0" : "1", (selRole << 8) | perm.ordinal())));
    }
    // The editor goes below the permission grid; with 11 permissions that is 6 rows, so top + 13 +
    // 132 + 6.
    int ey = top + 13 + (all.length + 1) / 2 * ROW + 6;
    if (!leader) {
      text(T.s("menu.role.leader_only"), rx, ey + 6, Ui.MUTED);
    } else if (selRole == -1 || selRole >= Group.CUSTOM_ROLE_OFFSET) {
      box("menu.hint.role_name", rx, ey + 1, 120, 16);
      int swatch = ROLE_COLORS[roleColor];
      back.add(g -> g.fill(rx + 124, ey + 2, rx + 140, ey + 18, swatch));
      // The colour label counts from 1, so index 0 shows as colour 1.
      button(T.s("menu.role.color", roleColor + 1), rx + 144, ey, 76, () -> { roleColor = (roleColor + 1) % ROLE_COLORS.length; rebuild(); });
      String icon = ROLE_ICONS[roleIcon].isEmpty() ? T.s("menu.role.no_icon") : ROLE_ICONS[roleIcon];
      button(T.s("menu.role.icon", icon), rx + 224, ey, 76, () -> { roleIcon = (roleIcon + 1) % ROLE_ICONS.length; rebuild(); });
      button(T.s("menu.role.save"), rx + 304, ey, 76, () -> saveRole(s));
      // id copies selRole so the delete lambda keeps this role even after the selection changes.
      int id = selRole;
      if (id != -1) button(T.s("menu.role.delete"), rx + 384, ey, 76, () -> {
        // The selection moves off the role before act() rebuilds, so the editor leaves it at once
        // rather than waiting for the server's answer.
        selRole = Role.OFFICER.ordinal();
        act(GroupActionC2S.value(Act.CUSTOM_ROLE_DELETE, id));
      });
    }
  }

  /** Selecting a custom role loads its name, colour and icon into the editor; a new role starts blank. */
  private void select(SyncS2C s, int id) {
    selRole = id;
    roleColor = 0;
    roleIcon = 0;
    // Everything is reset first, so a new role or a custom role without a match starts with colour
    // 0, no icon and an empty mask.
    newRolePerms = 0;
    String name = "";
    for (var r : s.customRoles()) {
      if (r.id() != id) continue;
      name = r.name();
      // Colour and icon are matched by exact value; anything not in the tables stays at index 0.
      for (int i = 0; i < ROLE_COLORS.length; i++) if (ROLE_COLORS[i] == r.color()) roleColor = i;
      for (int i = 0; i < ROLE_ICONS.length; i++) if (ROLE_ICONS[i].equals(r.icon())) roleIcon = i;
    }
    // Loads the name into the role-name box, or into a placeholder if the box does not exist yet.
    put("menu.hint.role_name", name);
    rebuild();
  }

  private void saveRole(SyncS2C s) {
    boolean created = selRole == -1;
    // Any id below the custom offset asks the server for a new role.
    int id = created ? Group.CUSTOM_ROLE_OFFSET - 1 : selRole;
    // For an existing role the mask comes straight from the snapshot, since its permissions change
    // through SET_PERM and not here.
    int perms = created ? newRolePerms : permsOf(s, selRole);
    // Newline-separated fields: trimmed name, colour index, icon string, permission mask.
    String text = value("menu.hint.role_name").trim() + "\n" + roleColor + "\n" + ROLE_ICONS[roleIcon] + "\n" + perms;
    // The text is built before select() clears the name box, and clearing afterwards lets the next
    // new role start blank.
    if (created) select(s, -1);
    act(new GroupActionC2S(Act.CUSTOM_ROLE_SAVE, GroupActionC2S.NONE, text, id));
  }

  // ---------------------------------------------------------------- alliances

  private void alliances(SyncS2C s, int x, int top, int w, int bottom) {
    int lw = w * 11 / 20, rx = x + lw + 10, rw = w - lw - 10;
    List<SyncS2C.AllianceDto> list = s.alliances();
    // Falls back to the first alliance when nothing or a vanished alliance was selected.
    SyncS2C.AllianceDto sel = list.stream().filter(a -> a.id().equals(selAlliance)).findFirst().orElse(list.isEmpty() ? null : list.get(0));
    if (list.isEmpty()) text(T.s("menu.no_alliances"), x, top + 6, Ui.MUTED);
    int y = top;
    for (var a : page(list, ALLIANCES, x, y, lw, bottom, ROW)) {
      highlight(a == sel, x, y, lw);
      button(a.partnerName(), x, y, 120, () -> { selAlliance = a.id(); rebuild(); });
      // Active pacts are green; pending and incoming ones use the highlight gold.
      text(Ui.fit(allianceState(a), 50), x + 126, y + 6, a.active() ? Ui.GREEN : Ui.GOLD_HI);
      // The rules take what the time left over at the row's end leaves.
      text(Ui.fit(a.rules(), lw - 192 - font.width(allianceTime(a))), x + 180, y + 6, Ui.MUTED);
      int rowY = y;
      front.add(g -> Ui.right(g, allianceTime(a), x + lw, rowY + 6, Ui.SUB));
      y += ROW;
    }
    boolean leader = ClientState.isLeader();
    if (sel != null) {
      text(Ui.fit(sel.partnerName(), rw), rx, top, Ui.GOLD);
      text(allianceState(sel), rx, top + 12, sel.active() ? Ui.GREEN : Ui.GOLD_HI);
      front.add(g -> Ui.text(g, allianceTime(sel), rx, top + 24, Ui.SUB));
      // Blank rules show as "-"; at most four lines are drawn, and the actions start below them.
      int ry = wrap(T.s("menu.alliance.rules", sel.rules().isBlank() ? "-" : sel.rules()), rx, top + 36, rw, 4, Ui.TEXT);
      flow(rx, ry + 4, rw);
      UUID id = sel.id();
      // Only the answering group's leader accepts or declines; either leader ends an active pact.
      if (leader && sel.incoming() && !sel.active()) {
        flow(T.s("menu.accept"), false, () -> act(GroupActionC2S.of(Act.ALLIANCE_ACCEPT, id)));
        flow(T.s("menu.decline"), false, () -> act(GroupActionC2S.of(Act.ALLIANCE_DECLINE, id)));
      }
      if (leader && sel.active()) flow(T.s("menu.alliance.end"), false, () -> act(GroupActionC2S.of(Act.ALLIANCE_END, id)));
    }
    if (ClientState.can(Perm.MANAGE_ALLIANCES)) {
      text(T.s("menu.alliance.new"), rx, bottom - 78, Ui.GOLD);
      box("menu.hint.ally_group", rx, bottom - 65, rw, 24);
      box("menu.hint.ally_rules", rx, bottom - 43, rw, 180);
      // Minutes default to 60 when the box is blank or not a number.
      box("menu.hint.ally_minutes", rx, bottom - 19, 80, 5);
      button(T.s("menu.alliance.propose"), rx + rw - 90, bottom - 20, 90, () -> {
        String text = take("menu.hint.ally_group") + "\n" + take("menu.hint.ally_rules");
        act(new GroupActionC2S(Act.ALLIANCE_REQUEST, GroupActionC2S.NONE, text, number(take("menu.hint.ally_minutes"), 60)));
      });
    }
  }

  private static String allianceState(SyncS2C.AllianceDto a) {
    // Active takes precedence; otherwise incoming or pending, depending on which side proposed it.
    return T.s(a.active() ? "menu.alliance.active" : a.incoming() ? "menu.alliance.incoming" : "menu.alliance.pending");
  }

  /** Time left for an active pact; a pending one shows the duration it was proposed with. */
  private static String allianceTime(SyncS2C.AllianceDto a) {
    if (!a.active()) return T.s("menu.alliance.duration", a.durationMinutes());
    // Remaining milliseconds, floored at zero once expired, divided by 50 into ticks for Ui.time.
    return T.s("menu.alliance.left", Ui.time(Math.max(0, a.expiresAtMillis() - System.currentTimeMillis()) / 50));
  }

  // ---------------------------------------------------------------- log

  private void log(SyncS2C s, int x, int top, int w, int bottom) {
    List<SyncS2C.EventDto> events = s.events();
    // An empty list reads as hidden when the player lacks VIEW_LOG, since the list alone cannot
    // tell the two apart.
    if (events.isEmpty()) text(T.s(ClientState.can(Perm.VIEW_LOG) ? "menu.log.empty" : "menu.log.hidden"), x, top + 2, Ui.MUTED);
    int y = top;
    // The server keeps them newest first.
    for (var e : page(events, LOG, x, y, w, bottom, 11)) {
      // Columns: time at x, type at + 72, actor at + 202 and detail from + 302 to the right edge.
      text(TIME.format(Instant.ofEpochMilli(e.timestampMillis())), x, y, Ui.MUTED);
      text(Ui.fit(T.s("log." + e.type()), 126), x + 72, y, Ui.GOLD);
      text(Ui.fit(e.actor(), 96), x + 202, y, Ui.TEXT);
      text(Ui.fit(e.detail(), w - 302), x + 302, y, Ui.SUB);
      y += 11;
    }
  }

  // ---------------------------------------------------------------- settings

  private void settings(SyncS2C s, int x, int top, int w) {
    // Two equal columns with a 10-pixel gap: group settings on the left, this client's settings on
    // the right.
    int cw = (w - 10) / 2, y = top;
    text(T.s("menu.settings.group"), x, y, Ui.GOLD);
    y += 13;
    // Rename is for the leader only; the announcement row needs GROUP_ANNOUNCEMENT, and the rows
    // below shift up when either is missing.
    if (ClientState.isLeader()) {
      box("menu.hint.new_name", x, y + 1, cw - 94, 24);
      button(T.s("menu.rename"), x + cw - 90, y, 90, () -> submit(Act.RENAME, "menu.hint.new_name"));
      y += ROW;
    }
    if (ClientState.can(Perm.GROUP_ANNOUNCEMENT)) {
      box("menu.hint.announcement", x, y + 1, cw - 94, 120);
      button(T.s("menu.announce"), x + cw - 90, y, 90, () -> submit(Act.GROUP_ANNOUNCEMENT, "menu.hint.announcement"));
      y += ROW;
    }
    text(T.s("menu.privacy"), x, y + 6, Ui.GOLD);
    y += 19;
    // Privacy bits: 1 shares coordinates, 2 items, 4 allows tracking.
    String[] privacy = {"menu.privacy.coords", "menu.privacy.items", "menu.privacy.tracking"};
    int bits = s.privacy();
    for (int i = 0; i < privacy.length; i++) {
      int bit = 1 << i;
      // The whole mask goes to the server with one bit flipped; with bits 5 (coordinates and
      // tracking), the items button sends 7.
      button(toggle(privacy[i], (bits & bit) != 0), x, y, cw, () -> act(GroupActionC2S.value(Act.PRIVACY, bits ^ bit)));
      y += ROW;
    }

    int rx = x + cw + 10;
    // The client column starts again at the top of the tab.
    y = top;
    text(T.s("menu.settings.client"), rx, y, Ui.GOLD);
    y += 13;
    // The current values are read once; the lambdas work from these copies and rebuild afterwards.
    int hud = ClientConfig.hudPosition(), toast = ClientConfig.toastPosition(), seconds = ClientConfig.toastDurationSeconds();
    y = setting(toggle("menu.hud_name", ClientConfig.hudShowName()), rx, y, cw, () -> ClientConfig.setHudShowName(!ClientConfig.hudShowName()));
    y = setting(toggle("menu.hud_health", ClientConfig.hudShowHealth()), rx, y, cw, () -> ClientConfig.setHudShowHealth(!ClientConfig.hudShowHealth()));
    // Asks ClientConfig for the next corner index after the current one.
    y = setting(T.s("menu.hud_position", T.s("menu.corner." + HUD_CORNERS[hud])), rx, y, cw, () -> ClientConfig.setHudPosition(hud + 1));
    y = setting(toggle("menu.multi_window", ClientConfig.multiWindow()), rx, y, cw, () -> ClientConfig.setMultiWindow(!ClientConfig.multiWindow()));
    y = setting(T.s("menu.tracker_color", ClientConfig.trackerColorName()), rx, y, cw, ClientConfig::cycleTrackerColor);
    y = setting(toggle("menu.notifications", ClientConfig.notificationsEnabled()), rx, y, cw, () -> ClientConfig.setNotificationsEnabled(!ClientConfig.notificationsEnabled()));
    y = setting(toggle("menu.sound", ClientConfig.notificationSound()), rx, y, cw, () -> ClientConfig.setNotificationSound(!ClientConfig.notificationSound()));
    // Duration steps up one second at a time from 3 to 8, then back to 3.
    y = setting(T.s("menu.toast_duration", seconds), rx, y, cw, () -> ClientConfig.setToastDurationSeconds(seconds >= 8 ? 3 : seconds + 1));
    setting(T.s("menu.toast_position", T.s("menu.corner." + TOAST_CORNERS[toast])), rx, y, cw, () -> ClientConfig.setToastPosition(toast + 1));
  }

  /** A client setting: ClientConfig saves it, and the rebuilt label shows the new value. */
  private int setting(String label, int x, int y, int w, Runnable change) {
    // The rebuild after the change is what refreshes the label to the new value.
    button(label, x, y, w, () -> { change.run(); rebuild(); });
    return y + ROW;
  }

  // ---------------------------------------------------------------- shared pieces

  private static String toggle(String key, boolean on) {
    // Every toggle label is built from the "menu.toggle" pattern with the setting name and on or
    // off.
    return T.s("menu.toggle", T.s(key), T.s(on ? "menu.on" : "menu.off"));
  }

  private void statGrid(SyncS2C.StatsDto st, int x, int y, int w, int cols) {
    // Seven stats fill a grid; with three columns that is three rows on a 30-pixel pitch, the last
    // row holding one card.
    String[] keys = {"deaths", "mob_kills", "player_kills", "blocks", "play_time", "session", "longest_life"};
    String[] values = {"" + st.deaths(), "" + st.mobKills(), "" + st.playerKills(), "" + st.blocks(),
        Ui.time(st.playTicks()), Ui.time(st.sessionTicks()), Ui.time(st.longestLife())};
    // Column width leaves 3-pixel gaps; w = 260 with 3 columns gives (260 - 6) / 3 = 84.
    int cw = (w - (cols - 1) * 3) / cols;
    for (int i = 0; i < keys.length; i++) {
      int cx = x + (i % cols) * (cw + 3), cy = y + (i / cols) * 30;
      String label = T.s("menu.stat." + keys[i]), value = values[i];
      back.add(g -> Ui.statCard(g, cx, cy, cw, 28, label, value));
    }
  }

  /**
   * One page of a list that starts at y and ends above bottom. A list that needs more than one
   * page gives up its last row to the page line with Prev and Next.
   */
  private <E> List<E> page(List<E> all, int slot, int x, int y, int w, int bottom, int rowH) {
    // For a 200-pixel area with 22-pixel rows, 9 rows fit; 12 items do not, so the pager costs 24
    // pixels, leaving (200 - 24) / 22 = 8 rows and 2 pages.
    int per = Math.max(1, (bottom - y) / rowH);
    if (all.size() <= per) {
      // A list that fits resets its page, so it starts on the first page if it grows again.
      page[slot] = 0;
      return all;
    }
    per = Math.max(1, (bottom - y - 24) / rowH);
    int pages = (all.size() + per - 1) / per;
    // The stored page is clamped because the list may have shrunk since it was chosen.
    int p = page[slot] = Math.max(0, Math.min(pages - 1, page[slot]));
    text(T.s("menu.page", p + 1, pages), x, bottom - 14, Ui.MUTED);
    // Prev and Next stay on screen but are disabled at the first and last page.
    button(T.s("menu.prev"), x + w - 124, bottom - 20, 60, () -> { page[slot]--; rebuild(); }).active = p > 0;
    button(T.s("menu.next"), x + w - 60, bottom - 20, 60, () -> { page[slot]++; rebuild(); }).active = p < pages - 1;
    // Page 2 of the example above returns items 8 to 11.
    return all.subList(p * per, Math.min(all.size(), (p + 1) * per));
  }

  private void highlight(boolean selected, int x, int y, int w) {
    // The band reaches 2 pixels past each side of the row and spans the 20-pixel button height
    // plus one pixel above and below.
    if (selected) back.add(g -> g.fill(x - 2, y - 1, x + w + 2, y + 21, 0x40D0B66A));
  }

  /** Starts a two-column grid of action buttons at x, y. */
  private void flow(int x, int y, int w) {
    flowX = x;
    flowY = y;
    flowW = w;
    flowCol = 0;
  }

  /** The next action button in the grid; a wide one takes a row of its own. */
  private void flow(String label, boolean wide, Runnable action) {
    // With flowW 260 each half is 128 pixels and the second column starts 132 pixels in.
    int half = (flowW - 4) / 2;
    // A wide button after a single half-width one starts a fresh row instead of overlapping it.
    if (wide && flowCol == 1) {
      flowCol = 0;
      flowY += ROW;
    }
    button(label, flowX + flowCol * (half + 4), flowY, wide ? flowW : half, action);
    // A wide button, or the second of a pair, ends the row.
    if (wide || flowCol == 1) {
      flowCol = 0;
      flowY += ROW;
    } else {
      flowCol = 1;
    }
  }

  /**
   * A button whose label fits its width. Labels stay unique on screen, so a row named like
   * another button gets a number after it.
   */
  private Button button(String label, int x, int y, int w, Runnable action) {
    // Labels are shortened to the button width minus 10 pixels of padding, never less than 10.
    String fit = Ui.fit(label, Math.max(10, w - 10)), unique = fit;
    // If "Accept" is already on screen the next becomes "Accept (2)", then "Accept (3)".
    for (int n = 2; !labels.add(unique); n++) unique = fit + " (" + n + ")";
    return addRenderableWidget(Button.builder(Component.literal(unique), b -> action.run()).bounds(x, y, w, 20).build());
  }

  /** The kept box for a hint, made anew (with its text) only when its place changes. */
  private EditBox box(String hint, int x, int y, int w, int maxLength) {
    EditBox old = boxes.get(hint), box = old;
    // The old box is reused unless its position or width changed; the width-0 placeholder from
    // put() is replaced the first time it is laid out.
    if (old == null || old.getX() != x || old.getY() != y || old.getWidth() != w) {
      box = new EditBox(font, x, y, w, 18, T.t(hint));
      box.setMaxLength(maxLength);
      box.setHint(T.t(hint));
      // A replaced box keeps the old one's text; the max length is set only when a box is made.
      if (old != null) box.setValue(old.getValue());
      boxes.put(hint, box);
    }
    // clearWidgets() removed the kept box, so it has to be added again on every build.
    return addRenderableWidget(box);
  }

  private String value(String hint) {
    EditBox box = boxes.get(hint);
    // A box that was never created reads as empty.
    return box == null ? "" : box.getValue();
  }

  /** Sets a box's text, making a placeholder that box() later moves into place. */
  private void put(String hint, String text) {
    boxes.computeIfAbsent(hint, h -> new EditBox(font, 0, 0, 0, 18, T.t(h))).setValue(text);
  }

  /** Reads and empties a form box. */
  private String take(String hint) {
    // The text is trimmed before the box is emptied.
    String text = value(hint).trim();
    put(hint, "");
    return text;
  }

  private void submit(int action, String hint) {
    act(GroupActionC2S.text(action, take(hint)));
  }

  private static int number(String text, int fallback) {
    try {
      // Blank text gives the fallback; surrounding spaces are ignored, and non-numbers or values
      // outside int also give the fallback.
      return text.isBlank() ? fallback : Integer.parseInt(text.trim());
    } catch (NumberFormatException e) {
      return fallback;
    }
  }

  /** Draws a line of text over the widgets. */
  private void text(String s, int x, int y, int color) {
    front.add(g -> Ui.text(g, s, x, y, color));
  }

  /** Word-wraps up to maxLines lines; returns the y below the last one. */
  private int wrap(String s, int x, int y, int w, int maxLines, int color) {
    // Each pass fits the rest to the width and, if that cut the text, backs up to the last space
    // so words are not split.
    String rest = s == null ? "" : s.trim();
    for (int i = 0; i < maxLines && !rest.isEmpty(); i++) {
      String line = Ui.fit(rest, w);
      if (line.isEmpty()) break;
      int space = line.lastIndexOf(' ');
      if (line.length() < rest.length() && space > 0) line = line.substring(0, space);
      text(line, x, y, color);
      // The drawn line is removed from the front of the rest and leading spaces trimmed before the
      // next pass.
      rest = rest.substring(line.length()).trim();
      y += 10;
    }
    return y;
  }

  /** Sends an action, then rebuilds at once in case its answer has already arrived. */
  private void act(GroupActionC2S action) {
    // The rebuild also clears any box emptied by take() from the view straight away.
    send(action);
    rebuild();
  }

  private static void send(GroupActionC2S action) {
    // Nothing is sent without a local player, such as while the world is closing.
    if (Minecraft.getInstance().player != null) ClientPlayNetworking.send(action);
  }
}
