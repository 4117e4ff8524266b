/*
 * Runs the server side of player groups: register hooks lifecycle, connection, tick, death and
 * block-break events, and handle routes each GroupActionC2S to a private action method, then
 * resyncs the sender. Group records live in GroupData and per-player counters in StatsData, both
 * reached through the static server captured at start. Most actions check the actor's role or Perm
 * bits, mark data dirty, add a capped event-log entry and call refresh, which reapplies
 * scoreboard-team nameplates and pushes SyncService updates to online members. Invites, SOS and
 * base-teleport cooldowns, join snapshots and subscriptions are kept in static maps outside the
 * saved data. Item-collection tasks measure progress against a baseline of items held by online
 * members, so joins, departures and server stop shift that baseline. Trade, tracker and alliance
 * work is passed to their own services.
 */
package com.evravo.groups.service;

import com.evravo.groups.GroupConfig;
import com.evravo.groups.data.Group;
import com.evravo.groups.data.GroupData;
import com.evravo.groups.data.Perm;
import com.evravo.groups.data.Role;
import com.evravo.groups.data.StatsData;
import com.evravo.groups.net.Act;
import com.evravo.groups.net.GroupActionC2S;
import com.evravo.groups.net.Net;
import com.evravo.groups.net.NotificationS2C;
import com.evravo.groups.net.SyncS2C;
import com.evravo.groups.net.TrackerS2C;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.TeamColor;

/** Серверная логика групп: действия игроков, уведомления, задачи, базы и роли. */
public final class GroupService {
    private GroupService() {}

    /**
     * An invitation held for one invitee. expires is an absolute server tick: invitesOf drops the
     * invite once the tick count passes it, and acceptInvite refuses it.
     */
    private record Invite(UUID groupId, String groupName, String inviter, int expires) {}

    /**
     * Pending invites keyed by the invited player's UUID. Each list holds at most one invite per
     * group, because invite removes an older one from the same group before adding the new one.
     */
    private static final Map<UUID, List<Invite>> INVITES = new HashMap<>();
    /**
     * Server tick of each player's last accepted SOS, compared against the configured cooldown in
     * sos.
     */
    private static final Map<UUID, Integer> LAST_SOS = new HashMap<>();
    /**
     * Each online player's StatsData playTicks value captured on join. sessionTicks uses it as the
     * session's starting point, and it is removed on disconnect.
     */
    private static final Map<UUID, Long> JOIN_PLAY_TICKS = new HashMap<>();
    /**
     * Players who switched subscription on through the SUBSCRIBE action. An entry is dropped on
     * disconnect, and the whole set is cleared at server stop.
     */
    private static final Set<UUID> SUBSCRIBED = new HashSet<>();
    /**
     * Wall-clock milliseconds from which each player may teleport to the base again. The wait
     * counts real time, not server ticks.
     */
    private static final Map<UUID, Long> BASE_TELEPORT_READY = new HashMap<>();

    /**
     * Levels removed on each base teleport, which is also the minimum level a player needs to
     * start one.
     */
    private static final int BASE_TELEPORT_COST_LEVELS = 5;
    private static final long BASE_TELEPORT_COOLDOWN_MS = 60_000L;
    /**
     * Set by the SERVER_STARTED hook and reset to null while the server stops. handle, afterDeath,
     * refresh, clearRoleNameplate and the block-break hook return early while it is null.
     */
    private static MinecraftServer server;

    public static MinecraftServer server() { return server; }

    /**
     * Looks up group storage through the current server, so it is meaningful only between the
     * start and stop hooks.
     */
    public static GroupData groups() { return GroupData.get(server); }

    public static StatsData.Stats stats(UUID id) { return StatsData.get(server).of(id); }

    public static Group groupOf(UUID player) { return groups().groupOf(player); }

    /**
     * True only when a belongs to a group that also lists b. A player without a group shares a
     * group with nobody, not even with itself.
     */
    public static boolean sameGroup(UUID a, UUID b) {
        Group g = groupOf(a);
        return g != null && g.has(b);
    }

    public static boolean isSubscribed(UUID id) { return SUBSCRIBED.contains(id); }

    /** Тики, проведённые онлайн в текущей сессии. */
    public static long sessionTicks(UUID id) {
        // Subtracts the playTicks snapshot taken at join from the current total. A player with no
        // snapshot defaults to the current value and gets 0. For example, joining at 5000 and now
        // at 5600 gives 600 ticks. Math.max keeps the result from going negative.
        return Math.max(0, stats(id).playTicks - JOIN_PLAY_TICKS.getOrDefault(id, stats(id).playTicks));
    }

    public static String nameOf(ServerPlayer p) { return p.getName().getString(); }

    /** Уведомление с цветом, выбранным по ключу сообщения. */
    public static void tr(ServerPlayer p, String key, Object... args) {
        notify(p, notificationColor(key), key, args);
    }

    /** Уведомление с цветом из ChatFormatting. */
    public static void toast(ServerPlayer p, ChatFormatting color, String key, Object... args) {
        notify(p, formattingColor(color), key, args);
    }


    /**
     * Maps a chat formatting colour to the ARGB value sent with the notification. null and any
     * formatting not listed fall back to the same value as YELLOW and GOLD.
     */
    private static int formattingColor(ChatFormatting color) {
        if (color == null) return 0xFFD0B66A;
        return switch (color) {
            case RED, DARK_RED -> 0xFFD14C4C;
            case GREEN, DARK_GREEN -> 0xFF7FA35A;
            case YELLOW, GOLD -> 0xFFD0B66A;
            case AQUA, DARK_AQUA, BLUE, DARK_BLUE -> 0xFF58A6D8;
            case LIGHT_PURPLE, DARK_PURPLE -> 0xFFAB83D5;
            default -> 0xFFD0B66A;
        };
    }

    private static int notificationColor(String key) {
        if (key == null) return 0xFFD0B66A;
        // Chooses the colour by substring match on the key, checking failure words first. A key
        // holding both kinds, such as msg.already_joined, takes the failure colour, which is the
        // same value formattingColor uses for RED. Keys matching neither list get the default
        // colour.
        if (key.contains("no_permission") || key.contains("bad_name") || key.contains("name_taken")
                || key.contains("already") || key.contains("group_full") || key.contains("not_found")
                || key.contains("denied") || key.contains("need_compass") || key.contains("too_far")) {
            return 0xFFD14C4C;
        }
        if (key.contains("created") || key.contains("joined") || key.contains("left")
                || key.contains("done") || key.contains("started") || key.contains("point_added")
                || key.contains("point_deleted") || key.contains("invite_sent")) {
            return 0xFF7FA35A;
        }
        return 0xFFD0B66A;
    }

    private static void notify(ServerPlayer p, int color, String key, Object... args) {
        List<String> values = new ArrayList<>();
        if (args != null) {
            // Converts at most the first eight arguments with String.valueOf, so a null argument
            // becomes the text null and any further arguments are dropped before the packet is
            // built.
            for (int i = 0; i < Math.min(args.length, 8); i++) values.add(String.valueOf(args[i]));
        }
        Net.send(p, new NotificationS2C(key, values, color));
    }

    /** входящие приглашения, включая запросы на обмен. */
    public static List<SyncS2C.InviteDto> invitesOf(ServerPlayer p) {
        // Builds the invite list shown to the client: group invites come first, then trade
        // requests from online players.
        List<SyncS2C.InviteDto> out = new ArrayList<>();
        int now = server.getTickCount();
        List<Invite> list = INVITES.get(p.getUUID());
        if (list != null) {
            // Prunes invites that expired or whose group no longer exists. This happens as a side
            // effect, so the stored list shrinks each time it is read.
            list.removeIf(i -> i.expires() < now || groups().byId(i.groupId()) == null);
            for (Invite i : list) out.add(new SyncS2C.InviteDto(i.groupId(), i.groupName(), i.inviter(), false));
        }
        // Trade requests reuse InviteDto: the requester's UUID goes in the group-id slot, the
        // group name is empty and the trade flag is set. Requesters who are not currently online
        // are skipped.
        for (UUID from : TradeService.requestersOf(p.getUUID())) {
            ServerPlayer f = server.getPlayerList().getPlayer(from);
            if (f != null) out.add(new SyncS2C.InviteDto(from, "", nameOf(f), true));
        }
        return out;
    }

    public static void register() {
        // Each call adds another listener for these events, so calling register a second time
        // would run every hook twice.
        ServerLifecycleEvents.SERVER_STARTED.register(s -> server = s);
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> {
            // Open trades give their offers back and trackers end, so neither outlives the server.
            for (ServerPlayer online : s.getPlayerList().getPlayers()) { TradeService.cancelFor(online); TrackerService.stop(online, true); }
            // Subtracts online members' held items from item-task baselines, matching what onLeave
            // does. Without this, the next onJoin, which adds them back, would count those items
            // twice.
            for (Group group : GroupData.get(s).groups) {
                for (Group.Member member : group.members) {
                    ServerPlayer online = s.getPlayerList().getPlayer(member.id());
                    if (online != null) shiftTaskBaselines(group, online, -1);
                }
            }
            GroupData.get(s).setDirty();
            // Clears the transient maps so that a later server start in the same process begins
            // with them empty.
            INVITES.clear(); SUBSCRIBED.clear(); BASE_TELEPORT_READY.clear(); LAST_SOS.clear(); server = null;
        });
        ServerPlayConnectionEvents.JOIN.register((h, sender, s) -> onJoin(h.player));
        ServerPlayConnectionEvents.DISCONNECT.register((h, s) -> onLeave(h.player));
        ServerTickEvents.END_SERVER_TICK.register(GroupService::tick);
        ServerLivingEntityEvents.AFTER_DEATH.register(GroupService::afterDeath);
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, be) -> {
            // Counts a broken block for the player. The server check keeps stats lookups from
            // running after stop.
            if (player instanceof ServerPlayer sp && server != null) stats(sp.getUUID()).blocks++;
        });
    }

    private static void onJoin(ServerPlayer p) {
        StatsData.Stats st = stats(p.getUUID());
        // Snapshot for sessionTicks, taken before any group work.
        JOIN_PLAY_TICKS.put(p.getUUID(), st.playTicks);
        Group g = groupOf(p.getUUID());
        if (g != null) {
            // Stores the current login name in the member entry. The player's held items are then
            // added to item-task baselines, so items carried in do not count as progress.
            g.rename(p.getUUID(), nameOf(p));
            shiftTaskBaselines(g, p, 1);
            groups().setDirty();
        }
        // The joining player is synced even without a group. Group members are refreshed only when
        // there is one.
        SyncService.send(p);
        if (g != null) refresh(g);
    }

    private static void onLeave(ServerPlayer p) {
        // Drops transient per-player state before touching the group.
        SUBSCRIBED.remove(p.getUUID());
        JOIN_PLAY_TICKS.remove(p.getUUID());
        Group g = groupOf(p.getUUID());
        if (g != null) {
            // Removes the player's held items from item-task baselines while the inventory can
            // still be read, and records when the member was last seen.
            shiftTaskBaselines(g, p, -1);
            g.setLastSeen(p.getUUID(), System.currentTimeMillis());
            groups().setDirty();
        }
        TrackerService.stop(p, true);
        TradeService.cancelFor(p);
        // Marks stats dirty so the counters gathered during the session get saved.
        StatsData.get(server).setDirty();
        if (g != null) refresh(g);
        // The leaving player is still in the player list, so the plate is cleared after refresh.
        clearRoleNameplate(p);
    }

    private static void tick(MinecraftServer s) {
        AllianceService.tick(s);
        int t = s.getTickCount();
        // Every tick, play time grows for each online player, and current life grows while the
        // player is alive. longestLife follows currentLife whenever currentLife passes it.
        for (ServerPlayer p : s.getPlayerList().getPlayers()) {
            StatsData.Stats st = stats(p.getUUID());
            st.playTicks++;
            if (p.isAlive()) {
                st.currentLife++;
                if (st.currentLife > st.longestLife) st.longestLife = st.currentLife;
            }
        }
        // Stats are marked dirty every 200 ticks rather than on each counter change. Trackers,
        // item-task progress and client sync run every 10 ticks, while trades and alliances tick
        // every tick.
        if (t % 200 == 0) StatsData.get(s).setDirty();
        if (t % 10 == 0) { TrackerService.tick(s); tickTaskProgress(s); SyncService.tickAll(s); }
        TradeService.tick(s);
    }

    private static void afterDeath(LivingEntity victim, DamageSource source) {
        if (server == null) return;
        if (victim instanceof ServerPlayer vp) {
            StatsData.Stats st = stats(vp.getUUID());
            st.deaths++;
            // Closes the life: longestLife is updated one last time before currentLife resets to
            // 0.
            if (st.currentLife > st.longestLife) st.longestLife = st.currentLife;
            st.currentLife = 0;
        }
        Entity killer = source.getEntity();
        // Credits only a player killer who is not the victim. A player victim counts as a player
        // kill, and any other living entity counts as a mob kill.
        if (killer instanceof ServerPlayer kp && killer != victim) {
            StatsData.Stats st = stats(kp.getUUID());
            if (victim instanceof ServerPlayer) st.playerKills++; else st.mobKills++;
        }
    }

    /** @see GroupActionC2S */
    public static void handle(ServerPlayer p, GroupActionC2S action) {
        if (server == null) return;
        switch (action.action()) {
            case Act.CREATE -> create(p, action.text());
            case Act.LEAVE -> leave(p);
            case Act.DISBAND -> disband(p);
            case Act.INVITE -> invite(p, action.text());
            case Act.ACCEPT_INVITE -> acceptInvite(p, action.target());
            case Act.DECLINE_INVITE -> declineInvite(p, action.target());
            case Act.KICK -> kick(p, action.target());
            case Act.SET_ROLE -> setRole(p, action.target(), Role.of(action.value()));
            case Act.TRANSFER -> transfer(p, action.target());
            case Act.SET_PERM -> setPerm(p, action.value(), "1".equals(action.text()));
            case Act.RENAME -> rename(p, action.text());
            // Privacy bits are masked with PRIVACY_ALL, so bits outside that mask are not stored.
            case Act.PRIVACY -> { stats(p.getUUID()).privacy = action.value() & StatsData.PRIVACY_ALL; StatsData.get(server).setDirty(); }
            case Act.TRADE_REQUEST -> TradeService.request(p, action.target());
            case Act.TRADE_ACCEPT -> TradeService.accept(p, action.target());
            case Act.TRADE_DECLINE -> TradeService.decline(p, action.target());
            case Act.TRACK_START -> TrackerService.start(p, action.target());
            case Act.TRACK_STOP -> TrackerService.stop(p, false);
            case Act.SOS -> sos(p);
            // A value of 1 subscribes; any other value unsubscribes.
            case Act.SUBSCRIBE -> { if (action.value() == 1) SUBSCRIBED.add(p.getUUID()); else SUBSCRIBED.remove(p.getUUID()); }
            case Act.POINT_ADD -> addPoint(p, action.text(), action.value());
            case Act.POINT_DELETE -> deletePoint(p, action.target());
            case Act.TASK_CREATE -> createTask(p, action.text(), action.value());
            case Act.TASK_TOGGLE -> toggleTask(p, action.target());
            case Act.TASK_DELETE -> deleteTask(p, action.target());
            case Act.BASE_SET -> setBase(p, action.text());
            case Act.BASE_REMOVE -> removeBase(p, action.target());
            case Act.BASE_TELEPORT -> teleportToBase(p);
            case Act.CUSTOM_ROLE_SAVE -> saveCustomRole(p, action.value(), action.text());
            case Act.CUSTOM_ROLE_DELETE -> deleteCustomRole(p, action.value());
            case Act.CUSTOM_ROLE_ASSIGN -> assignCustomRole(p, action.target(), action.value());
            case Act.ALLIANCE_REQUEST -> AllianceService.request(p, action.text(), action.value());
            case Act.ALLIANCE_ACCEPT -> AllianceService.accept(p, action.target());
            case Act.ALLIANCE_DECLINE -> AllianceService.decline(p, action.target());
            case Act.ALLIANCE_END -> AllianceService.end(p, action.target());
            case Act.GROUP_ANNOUNCEMENT -> groupAnnouncement(p, action.text());
            default -> {}
        }

        // Resyncs the sender after every action, including unknown codes and rejected requests, so
        // the client view matches server state.
        SyncService.send(p);
    }

    private static void create(ServerPlayer p, String raw) {
        // The name is trimmed first, so the length and uniqueness checks apply to the trimmed
        // text. A player already in a group cannot create another.
        String name = raw.trim();
        if (groupOf(p.getUUID()) != null) { tr(p, "msg.already_in_group"); return; }
        if (name.length() < GroupConfig.NAME_MIN || name.length() > GroupConfig.NAME_MAX) { tr(p, "msg.bad_name", GroupConfig.NAME_MIN, GroupConfig.NAME_MAX); return; }
        if (groups().nameTaken(name)) { tr(p, "msg.name_taken"); return; }
        // Creates the group with the creator as its first member, then adds it to storage and logs
        // the event on the new group.
        Group created = Group.create(name, p.getUUID(), nameOf(p));
        groups().groups.add(created);
        logEvent(created, "group_created", nameOf(p), name);
        groups().setDirty();
        tr(p, "msg.created", name);
        refresh(created);
    }

    private static void leave(ServerPlayer p) {
        Group g = groupOf(p.getUUID());
        if (g == null) return;
        logEvent(g, "member_left", nameOf(p), "");
        // removeMember may delete the group or promote a new leader. g is still used afterwards
        // for the farewell message and for refreshing the remaining members.
        removeMember(g, p.getUUID());
        TrackerService.stop(p, true);
        tr(p, "msg.left", g.name);
        notifyGroup(g, p.getUUID(), "msg.member_left", nameOf(p));
        refresh(g);
    }

    private static void removeMember(Group g, UUID id) {
        // Baselines and the nameplate are handled while the player is still a member, because once
        // removed, refresh no longer reaches them.
        ServerPlayer onlineMember = server == null ? null : server.getPlayerList().getPlayer(id);
        if (onlineMember != null) {
            shiftTaskBaselines(g, onlineMember, -1);
            clearRoleNameplate(onlineMember);
        }
        g.members.removeIf(m -> m.id().equals(id));
        // An emptied group is deleted. Otherwise, if the leader is gone, the first officer in
        // member order becomes leader, or failing that the first remaining member.
        if (g.members.isEmpty()) {
            groups().groups.remove(g);
        } else if (g.leader() == null) {
            Group.Member next = null;
            for (Group.Member m : g.members) if (m.roleEnum() == Role.OFFICER) { next = m; break; }
            if (next == null) next = g.members.get(0);
            g.setRole(next.id(), Role.LEADER);
            notifyGroup(g, null, "msg.new_leader", next.name());
        }
        groups().setDirty();
    }

    private static void disband(ServerPlayer p) {
        Group g = groupOf(p.getUUID());
        if (g == null || !p.getUUID().equals(g.leader())) { tr(p, "msg.no_permission"); return; }
        // Member ids are copied before the group is removed, so each former member can be synced
        // afterwards and see that they have no group.
        List<UUID> ids = new ArrayList<>(); for (Group.Member m : g.members) {
            ids.add(m.id()); ServerPlayer online = server.getPlayerList().getPlayer(m.id()); if (online != null) clearRoleNameplate(online);
        }
        notifyGroup(g, null, "msg.disbanded", g.name);
        groups().groups.remove(g); groups().setDirty();
        for (UUID id : ids) { ServerPlayer o = server.getPlayerList().getPlayer(id); if (o != null) SyncService.send(o); }

    }

    private static void invite(ServerPlayer p, String targetName) {
        Group g = groupOf(p.getUUID());
        if (g == null || !g.can(p.getUUID(), Perm.INVITE)) { tr(p, "msg.no_permission"); return; }

        ServerPlayer t = server.getPlayerList().getPlayerByName(targetName.trim());
        if (t == null) { tr(p, "msg.player_not_found"); return; }
        // Rejects self-invites, existing members, players in another group and full groups. The
        // size check counts current members only, and acceptInvite repeats it when the invite is
        // used.
        if (t == p || g.has(t.getUUID())) { tr(p, "msg.already_member"); return; }
        if (groupOf(t.getUUID()) != null) { tr(p, "msg.target_in_group", nameOf(t)); return; }
        if (g.members.size() >= GroupConfig.MAX_MEMBERS) { tr(p, "msg.group_full", GroupConfig.MAX_MEMBERS); return; }

        List<Invite> list = INVITES.computeIfAbsent(t.getUUID(), k -> new ArrayList<>());
        // A new invite from the same group replaces the old one. It expires after INVITE_TTL_TICKS,
        // 6000 ticks.
        list.removeIf(i -> i.groupId().equals(g.id));
        // The expiry is the current tick plus INVITE_TTL_TICKS. acceptInvite still accepts at
        // exactly that tick because it compares with >=.
        list.add(new Invite(g.id, g.name, nameOf(p), server.getTickCount() + GroupConfig.INVITE_TTL_TICKS));
        logEvent(g, "member_invited", nameOf(p), nameOf(t));
        tr(p, "msg.invite_sent", nameOf(t));
        toast(t, ChatFormatting.GOLD, "msg.invite_received", nameOf(p), g.name);
        // Syncs the target so the new invite appears in their list right away.
        SyncService.send(t);
    }

    private static void acceptInvite(ServerPlayer p, UUID groupId) {
        List<Invite> list = INVITES.get(p.getUUID());
        // An invite counts only if it is for this group and its expiry tick has not passed. The
        // group must also still exist.
        boolean has = list != null && list.stream().anyMatch(i -> i.groupId().equals(groupId) && i.expires() >= server.getTickCount());
        Group g = groups().byId(groupId);
        if (!has || g == null) { tr(p, "msg.invite_expired"); return; }
        if (groupOf(p.getUUID()) != null) { tr(p, "msg.already_in_group"); return; }
        if (g.members.size() >= GroupConfig.MAX_MEMBERS) { tr(p, "msg.group_full", GroupConfig.MAX_MEMBERS); return; }
        // The newcomer joins as a plain member, and their current items enter the item-task
        // baselines, so only items gained afterwards add progress.
        g.members.add(new Group.Member(p.getUUID(), nameOf(p), Role.MEMBER.ordinal()));
        shiftTaskBaselines(g, p, 1);
        logEvent(g, "member_joined", nameOf(p), "");
        // Joining discards every pending invite for this player, not only the accepted one.
        INVITES.remove(p.getUUID());
        groups().setDirty();
        tr(p, "msg.joined", g.name);
        notifyGroup(g, p.getUUID(), "msg.member_joined", nameOf(p));
        refresh(g);
    }

    private static void declineInvite(ServerPlayer p, UUID groupId) {
        List<Invite> list = INVITES.get(p.getUUID());
        // Removes the invite without any message. An unknown group id changes nothing.
        if (list != null) list.removeIf(i -> i.groupId().equals(groupId));
    }

    private static void kick(ServerPlayer p, UUID target) {
        Group g = groupOf(p.getUUID());
        // Requires the KICK permission and a target who is a different member of the same group.
        if (g == null || !g.can(p.getUUID(), Perm.KICK) || !g.has(target) || target.equals(p.getUUID())) {
            tr(p, "msg.no_permission"); return;
        }
        Role targetRole = g.roleOf(target);
        boolean leader = p.getUUID().equals(g.leader());

        // The leader can never be kicked, and an officer can be kicked only by the leader.
        if (targetRole == Role.LEADER || (targetRole == Role.OFFICER && !leader)) { tr(p, "msg.no_permission"); return; }
        String name = g.find(target).name();
        logEvent(g, "member_kicked", nameOf(p), name);
        removeMember(g, target);
        // If the kicked player is online, their tracker stops and they get a sync showing they are
        // out of the group.
        ServerPlayer t = server.getPlayerList().getPlayer(target);
        if (t != null) { TrackerService.stop(t, true); toast(t, ChatFormatting.RED, "msg.kicked", g.name); SyncService.send(t); }

        notifyGroup(g, null, "msg.member_kicked", name);
        refresh(g);
    }

    private static void setRole(ServerPlayer p, UUID target, Role role) {
        Group g = groupOf(p.getUUID());
        // Only the leader may change roles, never their own, and LEADER cannot be granted here;
        // transfer is the path for handing over leadership.
        if (g == null || !p.getUUID().equals(g.leader()) || !g.has(target)
                || target.equals(p.getUUID()) || role == Role.LEADER) { tr(p, "msg.no_permission"); return; }
        g.setRole(target, role);
        logEvent(g, "role_changed", nameOf(p), g.find(target).name() + " · " + role.name().toLowerCase(Locale.ROOT));
        groups().setDirty(); refresh(g);
    }

    private static void transfer(ServerPlayer p, UUID target) {
        Group g = groupOf(p.getUUID());
        if (g == null || !p.getUUID().equals(g.leader()) || !g.has(target) || target.equals(p.getUUID())) {
            tr(p, "msg.no_permission"); return;
        }
        // The target is promoted before the old leader steps down to officer.
        g.setRole(target, Role.LEADER);
        g.setRole(p.getUUID(), Role.OFFICER);
        logEvent(g, "leader_transferred", nameOf(p), g.find(target).name());
        groups().setDirty();
        notifyGroup(g, null, "msg.new_leader", g.find(target).name());
        refresh(g);
    }

    /**
     * Palette indexed by the colour number a client sends to saveCustomRole; that number is
     * clamped into this array.
     */
    private static final int[] ROLE_COLORS = {0xFFD0B66A, 0xFF71C6A0, 0xFF70B7E8, 0xFFB99AF2, 0xFFE58B8B, 0xFFE8B66D, 0xFFE6D979, 0xFFF0F0F0, 0xFF65C5C8, 0xFFE68AB7};
    private static final String[] ROLE_ICONS = {"", "★", "◆", "✦", "⚑", "⬟", "☘", "⚒", "✚", "☾"};

    private static void saveCustomRole(ServerPlayer p, int roleId, String raw) {
        Group g = groupOf(p.getUUID());
        if (g == null || !p.getUUID().equals(g.leader())) { tr(p, "msg.no_permission"); return; }
        // Expects four newline-separated fields: name, colour index, icon and permission bits.
        // Splitting with limit -1 keeps trailing empty fields, so an empty icon still counts as a
        // field.
        String[] fields = (raw == null ? "" : raw).split("\\n", -1);
        if (fields.length < 4) { tr(p, "msg.role_bad_input"); return; }
        int colorIndex;
        int permissions;
        try {
            colorIndex = Integer.parseInt(fields[1]);
            permissions = Integer.parseInt(fields[3]);
        } catch (NumberFormatException ex) { tr(p, "msg.role_bad_input"); return; }
        // Out-of-range colour indexes are clamped: -3 picks entry 0, and 42 picks entry 9, the
        // last of the ten colours.
        int safeColor = ROLE_COLORS[Math.max(0, Math.min(ROLE_COLORS.length - 1, colorIndex))];
        // The icon is cut to four UTF-16 chars, and the permission bits are masked to those
        // Perm.all covers.
        String icon = fields[2].length() > 4 ? fields[2].substring(0, 4) : fields[2];
        int id = g.saveCustomRole(roleId, new Group.CustomRole(fields[0], safeColor, icon, permissions & Perm.all()));
        // A negative id returned by Group.saveCustomRole means the role was rejected, and the
        // player is told the input was bad.
        if (id < 0) { tr(p, "msg.role_bad_input"); return; }
        // A roleId below CUSTOM_ROLE_OFFSET is logged as a new role; any other is logged as an
        // edit.
        logEvent(g, roleId < Group.CUSTOM_ROLE_OFFSET ? "role_created" : "role_edited", nameOf(p), fields[0]);
        groups().setDirty(); tr(p, "msg.role_saved", fields[0]); refresh(g);
    }

    private static void deleteCustomRole(ServerPlayer p, int roleId) {
        Group g = groupOf(p.getUUID());
        // A failed delete, such as one with an unknown role id, gives the same message as a
        // missing leader right.
        if (g == null || !p.getUUID().equals(g.leader()) || !g.deleteCustomRole(roleId)) {
            tr(p, "msg.no_permission"); return; }
        logEvent(g, "role_deleted", nameOf(p), "role " + roleId);
        groups().setDirty(); tr(p, "msg.role_deleted"); refresh(g);
    }

    private static void assignCustomRole(ServerPlayer p, UUID target, int roleId) {
        Group g = groupOf(p.getUUID());
        boolean leader = g != null && p.getUUID().equals(g.leader());
        // The actor must be the leader or hold MANAGE_ROLES, and nobody may change the leader's
        // role. Non-leaders may neither change their own role nor grant OFFICER. The id must be
        // OFFICER, MEMBER or an existing custom role.
        if (g == null || (!leader && !g.can(p.getUUID(), Perm.MANAGE_ROLES)) || target.equals(g.leader())
                || (!leader && target.equals(p.getUUID())) || !g.has(target) || (roleId == Role.OFFICER.ordinal() && !leader)
                || (roleId != Role.OFFICER.ordinal() && roleId != Role.MEMBER.ordinal() && g.customRole(roleId) == null)) {
            tr(p, "msg.no_permission"); return; }
        g.setRoleId(target, roleId);
        Group.Member member = g.find(target);
        logEvent(g, "role_changed", nameOf(p), member.name() + " · " + roleLabel(g, roleId));
        groups().setDirty(); refresh(g);
    }

    private static String roleLabel(Group g, int roleId) {
        // Uses the custom role's name when one exists at that id; otherwise it uses the lowercased
        // name of the built-in role that Role.of returns.
        if (roleId >= Group.CUSTOM_ROLE_OFFSET) {
            Group.CustomRole r = g.customRole(roleId);
            if (r != null) return r.name();
        }
        return Role.of(roleId).name().toLowerCase(Locale.ROOT);
    }

    private static void setPerm(ServerPlayer p, int value, boolean on) {
        Group g = groupOf(p.getUUID());
        // The upper bits carry the role id and the low byte the permission index, so value 0x203
        // (515) targets role id 2 and permission 3.
        int roleIdx = value >> 8, permIdx = value & 0xFF;
        // Only the leader may edit. The role must be OFFICER, MEMBER or an existing custom role,
        // and the permission index must fall within Perm.values().
        if (g == null || !p.getUUID().equals(g.leader()) || permIdx >= Perm.values().length
                || (roleIdx != Role.OFFICER.ordinal() && roleIdx != Role.MEMBER.ordinal()
                && g.customRole(roleIdx) == null)) {
            tr(p, "msg.no_permission"); return; }
        int bit = Perm.values()[permIdx].bit();
        // Officer and member permissions are bit masks stored on the group: turning a permission
        // on ORs its bit in, and turning it off clears it.
        if (roleIdx == Role.OFFICER.ordinal()) g.officerPerms = on ? g.officerPerms | bit : g.officerPerms & ~bit;
        else if (roleIdx == Role.MEMBER.ordinal()) g.memberPerms = on ? g.memberPerms | bit : g.memberPerms & ~bit;
        else {
            Group.CustomRole role = g.customRole(roleIdx);
            if (role == null) { tr(p, "msg.no_permission"); return; }
            // A custom role is replaced by a copy that differs only in its permission bits.
            g.saveCustomRole(roleIdx, new Group.CustomRole(role.name(), role.color(), role.icon(),
                    on ? role.permissions() | bit : role.permissions() & ~bit));
        }
        groups().setDirty();
        refresh(g);
    }

    private static void groupAnnouncement(ServerPlayer p, String raw) {
        Group g = groupOf(p.getUUID());
        // Line breaks become spaces before trimming, so the announcement is a single line. Its
        // length of 1 to 120 is checked only after the permission check.
        String message = raw == null ? "" : raw.replace('\n', ' ').replace('\r', ' ').trim();
        if (g == null || !g.can(p.getUUID(), Perm.GROUP_ANNOUNCEMENT)) {
            tr(p, "msg.no_permission"); return;
        }
        if (message.isEmpty() || message.length() > 120) { tr(p, "msg.announcement_bad_length"); return; }
        logEvent(g, "group_announcement", nameOf(p), message);
        groups().setDirty();
        for (Group.Member member : g.members) {
            ServerPlayer online = server.getPlayerList().getPlayer(member.id());
            // Every online member receives the announcement, the sender included.
            if (online != null) toast(online, ChatFormatting.GOLD, "msg.group_announcement", nameOf(p), message);
        }
        refresh(g);
    }

    private static void rename(ServerPlayer p, String raw) {
        Group g = groupOf(p.getUUID());
        String name = raw.trim();
        if (g == null || !p.getUUID().equals(g.leader())) { tr(p, "msg.no_permission"); return; }
        if (name.length() < GroupConfig.NAME_MIN || name.length() > GroupConfig.NAME_MAX) { tr(p, "msg.bad_name", GroupConfig.NAME_MIN, GroupConfig.NAME_MAX); return; }
        // A new name that differs from the current one only in letter case skips the nameTaken
        // lookup.
        if (!name.equalsIgnoreCase(g.name) && groups().nameTaken(name)) { tr(p, "msg.name_taken"); return; }
        String previous = g.name;

        g.name = name;
        logEvent(g, "group_renamed", nameOf(p), previous + " → " + name);
        groups().setDirty();
        refresh(g);
    }

    private static boolean isBasePoint(Group.Point point) {
        // A base is a category 0 point with a null or blank name. addPoint refuses category 0, so
        // only setBase creates such points.
        return point.category() == 0 && (point.name() == null || point.name().isBlank());
    }

    private static Group.Point baseOf(Group g) {
        // Returns the first base point in list order, or null when the group has none.
        return g.points.stream().filter(GroupService::isBasePoint).findFirst().orElse(null);
    }

    private static int baseColor(int index) {
        // The colour index is clamped to 0..7; 0, and anything below it, falls to the default
        // value.
        return switch (Math.max(0, Math.min(7, index))) {
            case 1 -> 0xFF71C6A0;
            case 2 -> 0xFF70B7E8;
            case 3 -> 0xFFB99AF2;
            case 4 -> 0xFFE58B8B;
            case 5 -> 0xFFE8B66D;
            case 6 -> 0xFFE6D979;
            case 7 -> 0xFFF0F0F0;
            default -> 0xFFD0B66A;
        };
    }

    private static String baseIcon(int index) {
        // The icon index is clamped to 0..5, so 9 becomes camp and -1 becomes home.
        return switch (Math.max(0, Math.min(5, index))) {
            case 1 -> "shield"; case 2 -> "star"; case 3 -> "diamond";
            case 4 -> "flag"; case 5 -> "camp"; default -> "home";
        };
    }

    private static void setBase(ServerPlayer p, String raw) {
        Group g = groupOf(p.getUUID());
        if (g == null || !p.getUUID().equals(g.leader())) { tr(p, "msg.no_permission"); return; }
        // Payload fields are dimension id, x, y, z, icon index, colour index and an optional
        // radius.
        String[] fields = (raw == null ? "" : raw).split("\\n", -1);
        if (fields.length < 6) { tr(p, "msg.base_bad_beacon"); return; }
        // The dimension named in the payload must be the one the player stands in.
        if (!p.level().dimension().identifier().toString().equals(fields[0])) {
            tr(p, "msg.base_bad_beacon"); return;
        }
        int x, y, z, iconIndex, colorIndex, radius;
        try {
            x = Integer.parseInt(fields[1]);
            y = Integer.parseInt(fields[2]);
            z = Integer.parseInt(fields[3]);
            iconIndex = Integer.parseInt(fields[4]);
            colorIndex = Integer.parseInt(fields[5]);
            // Without a seventh field, the group's current radius is kept.
            radius = fields.length > 6 ? Integer.parseInt(fields[6]) : g.baseRadius;
        } catch (NumberFormatException ex) { tr(p, "msg.base_bad_beacon"); return; }
        BlockPos pos = new BlockPos(x, y, z);
        // Защита от подмены координат злым клиентом: нельзя назначить базу
        // на маяк далеко от игрока и в другом мире.
        if (!p.blockPosition().closerThan(pos, 8)
                || !p.level().getBlockState(pos).is(Blocks.BEACON)) {
            tr(p, "msg.base_bad_beacon"); return;
        }
        Group.Point current = baseOf(g);
        // Moving the base to a different beacon is allowed only when the old beacon block is gone.
        // If the old base's world is not loaded, its beacon is treated as still standing.
        if (current != null && (current.x() != x || current.y() != y || current.z() != z
                || !current.dimension().equals(fields[0]))) {
            boolean oldBeaconStillExists = true;
            try {
                ResourceKey<Level> oldDimension = ResourceKey.create(
                        Registries.DIMENSION, Identifier.parse(current.dimension()));
                ServerLevel oldLevel = server.getLevel(oldDimension);
                if (oldLevel != null) {
                    oldBeaconStillExists = oldLevel.getBlockState(
                            new BlockPos(current.x(), current.y(), current.z())).is(Blocks.BEACON);
                }
            } catch (IllegalArgumentException ignored) {
                // Неверный идентификатор мира: старый маяк считается существующим.
            }
            if (oldBeaconStillExists) { tr(p, "msg.base_exists"); return; }
            // The stale base point is dropped, so a fresh one is created below.
            g.points.removeIf(GroupService::isBasePoint);
            current = null;
        }
        String icon = baseIcon(iconIndex);
        int color = baseColor(colorIndex);
        // The radius is clamped to 10..64, so 5 becomes 10 and 100 becomes 64.
        g.baseRadius = Math.max(10, Math.min(64, radius));
        if (current == null) {
            // Any leftover base point is removed first, so the group keeps a single base.
            g.points.removeIf(GroupService::isBasePoint);
            current = new Group.Point(UUID.randomUUID(), "", fields[0],
                    x, y, z, 0, p.getUUID(), nameOf(p), icon, color);
            g.points.add(current);
            logEvent(g, "base_created", nameOf(p), x + " " + y + " " + z);
            tr(p, "msg.base_created", x, y, z);
        } else {
            // Same beacon: only the icon and colour change, while the point id, position and
            // creator are kept.
            Group.Point updated = new Group.Point(current.id(), "", current.dimension(),
                    current.x(), current.y(), current.z(), 0, current.creator(), current.creatorName(),
                    icon, color);
            int index = g.points.indexOf(current);
            g.points.set(index, updated);
            // Drops any other base points so that only the updated one remains.
            g.points.removeIf(point -> isBasePoint(point) && !point.id().equals(updated.id()));
            logEvent(g, "base_updated", nameOf(p), "");
            tr(p, "msg.base_updated");
        }
        groups().setDirty();
        notifyGroup(g, p.getUUID(), "msg.base_changed", "");
        refresh(g);
    }

    private static void removeBase(ServerPlayer p, UUID pointId) {
        Group g = groupOf(p.getUUID());
        if (g == null || !p.getUUID().equals(g.leader())) {
            tr(p, "msg.no_permission"); return;
        }
        Group.Point base = baseOf(g);
        if (base == null || !base.id().equals(pointId)) return;
        g.points.remove(base);
        logEvent(g, "base_removed", nameOf(p), "");
        groups().setDirty();
        tr(p, "msg.base_removed");
        notifyGroup(g, p.getUUID(), "msg.base_removed_group", "");
        refresh(g);
    }

    private static void teleportToBase(ServerPlayer p) {
        Group g = groupOf(p.getUUID());
        // Checks run in order: membership, TELEPORT_BASE permission, an existing base, cooldown
        // and XP level, then world and beacon. Nothing is charged until all of them pass and a
        // landing spot is found.
        if (g == null) { tr(p, "msg.not_in_group"); return; }
        if (!g.can(p.getUUID(), Perm.TELEPORT_BASE)) { tr(p, "msg.no_permission"); return; }
        Group.Point base = baseOf(g);
        if (base == null) { tr(p, "msg.base_missing"); return; }
        long now = System.currentTimeMillis();
        long ready = BASE_TELEPORT_READY.getOrDefault(p.getUUID(), 0L);
        // The remaining wait is rounded up to whole seconds and is at least 1, so 1500 ms left
        // shows as 2 seconds.
        if (ready > now) { tr(p, "msg.base_teleport_cooldown", Math.max(1, (ready - now + 999) / 1000)); return; }
        if (p.experienceLevel < BASE_TELEPORT_COST_LEVELS) {
            tr(p, "msg.base_teleport_xp", BASE_TELEPORT_COST_LEVELS); return;
        }
        ResourceKey<Level> dimension;
        try {
            // A stored dimension id that cannot be parsed is reported as a missing world.
            dimension = ResourceKey.create(Registries.DIMENSION, Identifier.parse(base.dimension()));
        } catch (IllegalArgumentException invalidDimension) {
            tr(p, "msg.base_world_missing"); return;
        }
        ServerLevel targetLevel = server.getLevel(dimension);
        if (targetLevel == null) { tr(p, "msg.base_world_missing"); return; }
        BlockPos beacon = new BlockPos(base.x(), base.y(), base.z());
        // The teleport needs the beacon block to still stand at the base position.
        if (!targetLevel.getBlockState(beacon).is(Blocks.BEACON)) {
            tr(p, "msg.base_beacon_missing"); return;
        }
        // The default landing spot is the centre of the block above the beacon.
        double tx = base.x() + 0.5;
        double ty = base.y() + 1.0;
        double tz = base.z() + 0.5;
        // If either of the two blocks above the beacon is not air, spots one block above beacon
        // level are searched in squares of radius 1 to 3. A spot needs air for feet and head and a
        // solid block below, and the first match in dx-then-dz order wins.
        if (!targetLevel.getBlockState(beacon.above()).isAir()
                || !targetLevel.getBlockState(beacon.above(2)).isAir()) {
            boolean found = false;
            for (int radius = 1; radius <= 3 && !found; radius++) {
                for (int dx = -radius; dx <= radius && !found; dx++) {
                    for (int dz = -radius; dz <= radius && !found; dz++) {
                        BlockPos feet = beacon.offset(dx, 1, dz);
                        if (targetLevel.getBlockState(feet).isAir()
                                && targetLevel.getBlockState(feet.above()).isAir()
                                && targetLevel.getBlockState(feet.below()).isSolid()) {
                            tx = feet.getX() + 0.5; ty = feet.getY(); tz = feet.getZ() + 0.5; found = true;
                        }
                    }
                }
            }
            // When no safe spot lies within three blocks, the teleport is cancelled without cost.
            if (!found) { tr(p, "msg.base_unsafe"); return; }
        }
        // Levels are taken before the teleport, and the cooldown starts after it.
        p.giveExperienceLevels(-BASE_TELEPORT_COST_LEVELS);
        p.teleportTo(targetLevel, tx, ty, tz, Set.of(), p.getYRot(), p.getXRot(), false);
        BASE_TELEPORT_READY.put(p.getUUID(), now + BASE_TELEPORT_COOLDOWN_MS);
        logEvent(g, "base_teleport", nameOf(p), "");
        groups().setDirty();
        tr(p, "msg.base_teleport_done", BASE_TELEPORT_COST_LEVELS);
    }

    private static void addPoint(ServerPlayer p, String rawName, int category) {
        Group g = groupOf(p.getUUID());
        String name = rawName == null ? "" : rawName.trim();
        if (g == null) { tr(p, "msg.not_in_group"); return; }
        if (!g.can(p.getUUID(), Perm.MANAGE_BASE)) { tr(p, "msg.no_permission"); return; }
        // The name must be 1 to POINT_NAME_MAX chars after trimming and unique within the group,
        // ignoring case.
        if (name.isEmpty() || name.length() > Group.POINT_NAME_MAX) { tr(p, "msg.point_bad_name", Group.POINT_NAME_MAX); return; }
        if (g.points.size() >= Group.MAX_POINTS) { tr(p, "msg.point_limit", Group.MAX_POINTS); return; }
        if (g.points.stream().anyMatch(point -> point.name().equalsIgnoreCase(name))) {
            tr(p, "msg.point_exists"); return; }
        // The category is clamped into 0..3, and a result of 0, including from any negative input,
        // is rejected because bases come only from beacons.
        int safeCategory = Math.max(0, Math.min(3, category));
        if (safeCategory == 0) { tr(p, "msg.base_use_beacon"); return; }
        // The point is placed at the player's current block position and dimension.
        g.points.add(new Group.Point(UUID.randomUUID(), name, p.level().dimension().identifier().toString(),
                p.getBlockX(), p.getBlockY(), p.getBlockZ(), safeCategory, p.getUUID(), nameOf(p)));
        logEvent(g, "point_added", nameOf(p), name);
        groups().setDirty();
        tr(p, "msg.point_added", name);
        notifyGroup(g, p.getUUID(), "msg.point_added", name);
        refresh(g);
    }

    private static void deletePoint(ServerPlayer p, UUID pointId) {
        Group g = groupOf(p.getUUID());
        if (g == null) { tr(p, "msg.not_in_group"); return; }
        Group.Point point = g.points.stream().filter(candidate -> candidate.id().equals(pointId)).findFirst().orElse(null);
        if (point == null) return;
        // Deleting a base point needs the leader. Any other point can be deleted by its creator or
        // by anyone with MANAGE_BASE.
        boolean allowed = isBasePoint(point)
                ? p.getUUID().equals(g.leader())
                : point.creator().equals(p.getUUID()) || g.can(p.getUUID(), Perm.MANAGE_BASE);
        if (!allowed) { tr(p, "msg.no_permission"); return; }
        g.points.removeIf(candidate -> candidate.id().equals(pointId));
        logEvent(g, "point_deleted", nameOf(p), point.name());
        groups().setDirty();
        tr(p, "msg.point_deleted", point.name());
        notifyGroup(g, p.getUUID(), "msg.point_deleted", point.name());
        refresh(g);
    }

    private static boolean canManageTasks(Group g, UUID player) {
        return g.can(player, Perm.MANAGE_TASKS);
    }

    private static void createTask(ServerPlayer p, String payload, int packedValue) {
        Group g = groupOf(p.getUUID());
        if (g == null) { tr(p, "msg.not_in_group"); return; }
        if (!canManageTasks(g, p.getUUID())) { tr(p, "msg.task_permission"); return; }
        if (g.tasks.size() >= Group.MAX_TASKS) { tr(p, "msg.task_limit", Group.MAX_TASKS); return; }
        String[] fields = (payload == null ? "" : payload).split("\\n", -1);
        String title = fields.length > 0 ? fields[0].trim() : "";
        String note = fields.length > 1 ? fields[1].trim() : "";
        String itemId = fields.length > 2 ? fields[2].trim().toLowerCase(Locale.ROOT) : "";
        // packedValue holds the type in its top byte and the amount in its low 24 bits, so
        // 0x01000040 is type 1 with amount 64.
        int type = (packedValue >>> 24) & 0xFF;
        int amount = packedValue & 0x00FFFFFF;
        // The title must be 1 to 40 chars and the note at most 96; types 0 to 2 are accepted.
        if (title.isEmpty() || title.length() > 40 || note.length() > 96 || type < 0 || type > 2) {
            tr(p, "msg.task_bad_input"); return; }
        if (type == 1) {
            String requestedItemId = itemId;
            // Item tasks (type 1) need an amount of 1..9999 and an id shaped namespace:path that
            // exists in the item registry. Other types drop the item id and get an amount of 1.
            if (amount < 1 || amount > 9999 || !requestedItemId.matches("[a-z0-9_.-]+:[a-z0-9/._-]+")
                    || BuiltInRegistries.ITEM.keySet().stream().noneMatch(id -> id.toString().equals(requestedItemId))) {
                tr(p, "msg.task_bad_item"); return; }
        } else { itemId = ""; amount = 1; }
        // The baseline is what online members already hold, so only items gathered after creation
        // count toward the task.
        int baseItemCount = type == 1 ? groupItemCount(g, itemId) : 0;
        Group.Task task = new Group.Task(UUID.randomUUID(), type, title, note, itemId, amount,
                0, false, p.getUUID(), nameOf(p), System.currentTimeMillis(), baseItemCount);
        // New tasks are inserted at the front of the list.
        g.tasks.add(0, task);
        logEvent(g, "task_created", nameOf(p), title);
        groups().setDirty();
        tr(p, "msg.task_created", title);
        notifyGroup(g, p.getUUID(), "msg.task_created", title);
        refresh(g);
    }

    private static void toggleTask(ServerPlayer p, UUID taskId) {
        Group g = groupOf(p.getUUID());
        if (g == null) { tr(p, "msg.not_in_group"); return; }
        for (int i = 0; i < g.tasks.size(); i++) {
            Group.Task task = g.tasks.get(i);
            if (!task.id().equals(taskId)) continue;
            // Item tasks complete only through tickTaskProgress and cannot be toggled. Other tasks
            // can be toggled by any member, since no permission is checked here.
            if (task.type() == 1) { tr(p, "msg.task_auto_progress"); return; }
            boolean completed = !task.completed();
            g.tasks.set(i, task.withCompleted(completed));
            logEvent(g, completed ? "task_completed" : "task_reopened", nameOf(p), task.title());
            groups().setDirty();
            tr(p, completed ? "msg.task_done" : "msg.task_reopened", task.title());
            notifyGroup(g, p.getUUID(), completed ? "msg.task_done" : "msg.task_reopened", task.title());
            refresh(g);
            return;
        }
    }

    private static void deleteTask(ServerPlayer p, UUID taskId) {
        Group g = groupOf(p.getUUID());
        if (g == null) { tr(p, "msg.not_in_group"); return; }
        if (!canManageTasks(g, p.getUUID())) { tr(p, "msg.task_permission"); return; }
        Group.Task task = g.tasks.stream().filter(t -> t.id().equals(taskId)).findFirst().orElse(null);
        if (task == null) return;
        g.tasks.removeIf(t -> t.id().equals(taskId));
        logEvent(g, "task_deleted", nameOf(p), task.title());
        groups().setDirty();
        tr(p, "msg.task_deleted", task.title());
        refresh(g);
    }

    /**
     * Sums the item across online members only, so offline members contribute nothing. The long
     * total is clamped to Integer.MAX_VALUE before narrowing.
     */
    private static int groupItemCount(Group g, String itemId) {
        if (server == null || itemId == null || itemId.isEmpty()) return 0;
        long total = 0;
        for (Group.Member member : g.members) {
            ServerPlayer player = server.getPlayerList().getPlayer(member.id());
            if (player != null) total += playerItemCount(player, itemId);
        }
        return (int) Math.min(Integer.MAX_VALUE, total);
    }

    private static int playerItemCount(ServerPlayer player, String itemId) {
        if (player == null || itemId == null || itemId.isEmpty()) return 0;
        long total = 0;
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            // Scans every inventory slot and matches stacks by their registry id string.
            if (!stack.isEmpty() && BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(itemId)) {
                total += stack.getCount();
            }
        }
        return (int) Math.min(Integer.MAX_VALUE, total);
    }

    /**
     * Adds this player's held count of each open item task's item to the task's baseline when
     * direction is 1, or subtracts it when direction is -1. For example, with a baseline of 30 and
     * a joining player holding 12, the baseline becomes 42, so progress does not change because of
     * the arrival.
     */
    private static void shiftTaskBaselines(Group g, ServerPlayer player, int direction) {
        boolean changed = false;
        for (int i = 0; i < g.tasks.size(); i++) {
            Group.Task task = g.tasks.get(i);
            if (task.type() != 1 || task.completed()) continue;
            int count = playerItemCount(player, task.itemId());
            if (count == 0) continue;
            g.tasks.set(i, task.withBaseItemCount(task.baseItemCount() + direction * count));
            changed = true;
        }
        if (changed && server != null) GroupData.get(server).setDirty();
    }

    private static void tickTaskProgress(MinecraftServer s) {
        for (Group g : GroupData.get(s).groups) {
            boolean changed = false;
            for (int i = 0; i < g.tasks.size(); i++) {
                Group.Task task = g.tasks.get(i);
                if (task.type() != 1 || task.completed()) continue;
                int current = groupItemCount(g, task.itemId());
                // Progress is the net gain over the baseline, capped at the target: an online
                // total of 50, a baseline of 30 and a target of 64 give 20.
                int netIncrease = Math.max(0, current - task.baseItemCount());
                int nextProgress = Math.min(task.targetAmount(), netIncrease);
                // Progress only rises; a drop in held items never lowers it.
                if (nextProgress <= task.progress()) continue;
                Group.Task updated = task.withProgress(nextProgress);
                g.tasks.set(i, updated);
                changed = true;
                // When withProgress reports the task completed, the event is logged with the task
                // title as actor, and every online member is told.
                if (!task.completed() && updated.completed()) {
                    logEvent(g, "task_auto_completed", task.title(), "");
                    for (Group.Member member : g.members) {
                        ServerPlayer online = s.getPlayerList().getPlayer(member.id());
                        if (online != null) toast(online, ChatFormatting.GREEN, "msg.task_done", task.title());
                    }
                }
            }
            if (changed) groups().setDirty();
        }
    }

    private static void logEvent(Group g, String type, String actor, String detail) {
        if (g == null) return;
        // The actor is cut to 32 chars, and the detail, with line breaks made spaces, is cut to
        // 96.
        String safeActor = actor == null ? "?" : actor.substring(0, Math.min(32, actor.length()));
        String safeDetail = detail == null ? "" : detail.replace('\n', ' ').substring(0, Math.min(96, detail.replace('\n', ' ').length()));
        // The newest entry goes first, and the oldest entries are dropped once the log exceeds
        // MAX_EVENTS.
        g.events.add(0, new Group.EventEntry(System.currentTimeMillis(), type, safeActor, safeDetail));
        while (g.events.size() > Group.MAX_EVENTS) g.events.remove(g.events.size() - 1);
        if (server != null) GroupData.get(server).setDirty();
    }

    private static void sos(ServerPlayer p) {
        Group g = groupOf(p.getUUID());
        if (g == null) { tr(p, "msg.not_in_group"); return; }
        int now = server.getTickCount();
        // With no previous SOS, the default lies one full cooldown before tick 0, so the first
        // call is allowed.
        int last = LAST_SOS.getOrDefault(p.getUUID(), -GroupConfig.SOS_COOLDOWN_TICKS);
        // The wait is reported in seconds by dividing the remaining ticks by 20 and rounding down,
        // so 350 ticks left shows as 17.
        if (now - last < GroupConfig.SOS_COOLDOWN_TICKS) { tr(p, "msg.sos_cooldown", (GroupConfig.SOS_COOLDOWN_TICKS - (now - last)) / 20); return; }
        LAST_SOS.put(p.getUUID(), now);
        // Only the dimension path is sent, without its namespace.
        String dim = p.level().dimension().identifier().getPath();
        // Coordinates are rounded to the nearest multiple of 8 before broadcast, so x 13 becomes
        // 16 and x -3 becomes 0.
        int x = Math.round(p.getBlockX() / 8f) * 8;
        int y = Math.round(p.getBlockY() / 8f) * 8;
        int z = Math.round(p.getBlockZ() / 8f) * 8;
        // The sender gets the alert too, being one of the members.
        for (Group.Member m : g.members) {
            ServerPlayer o = server.getPlayerList().getPlayer(m.id());
            if (o != null) toast(o, ChatFormatting.RED, "msg.sos", nameOf(p), dim, x, y, z);
        }
    }

    private static void notifyGroup(Group g, UUID except, String key, Object... args) {
        for (Group.Member m : g.members) {
            // except may be null to reach every member, because equals with null is false.
            if (m.id().equals(except)) continue;
            ServerPlayer o = server.getPlayerList().getPlayer(m.id());
            if (o != null) tr(o, key, args);
        }
    }

    /** Обновляет таблички ролей и синхронизирует данные у онлайн-участников группы. */
    public static void refresh(Group g) {
        // Reapplies nameplates and resyncs each online member; offline members are skipped.
        if (g == null || server == null) return;
        for (Group.Member m : g.members) {
            ServerPlayer o = server.getPlayerList().getPlayer(m.id());
            if (o != null) {
                applyRoleNameplate(o, g, m.role());
                SyncService.send(o);
            }
        }
    }


    private static void applyRoleNameplate(ServerPlayer player, Group group, int roleId) {
        // A plain member gets a white plate with no icon, which clears any plate. Leader and
        // officer have fixed colours and icons, and custom roles use their own.
        int color = 0xFFFFFF;
        String icon = "";
        if (roleId == Role.LEADER.ordinal()) { color = 0xFFD0B66A; icon = "★"; }
        else if (roleId == Role.OFFICER.ordinal()) { color = 0xFF70B7E8; icon = "◆"; }
        else if (roleId >= Group.CUSTOM_ROLE_OFFSET) {
            Group.CustomRole role = group.customRole(roleId);
            if (role != null) { color = role.color(); icon = role.icon(); }
        }

        if (icon.isBlank() && (color & 0xFFFFFF) == 0xFFFFFF) { clearRoleNameplate(player); return; }
        Scoreboard scoreboard = server.getScoreboard();
        String entry = player.getScoreboardName();
        var current = scoreboard.getPlayersTeam(entry);
        // A player already on a team whose name lacks the dwr_ prefix keeps that team and gets no
        // plate.
        if (current != null && !current.getName().startsWith("dwr_")) return;
        // One team per group and role: the name is dwr_ plus the unsigned base-36 form of the hash
        // of the group id and role id.
        String teamName = "dwr_" + Integer.toUnsignedString(Objects.hash(group.id, roleId), 36);
        var team = scoreboard.getPlayerTeam(teamName);
        if (team == null) team = scoreboard.addPlayerTeam(teamName);
        int rgb = color & 0xFFFFFF;
        String prefix = icon != null && !icon.isBlank() ? icon + " " : "";
        // The icon plus a space becomes the team prefix, the player's name is tinted with the same
        // colour, and the team colour is the closest fixed TeamColor.
        team.setPlayerPrefix(Component.literal(prefix).withStyle(style -> style.withColor(TextColor.fromRgb(rgb))));
        team.setColor(Optional.of(vanillaTeamColor(rgb)));
        player.setCustomName(Component.literal(player.getName().getString()).withStyle(style -> style.withColor(TextColor.fromRgb(rgb))));
        player.setCustomNameVisible(true);
        team.setAllowFriendlyFire(true);
        // The player is added only when not already on this team.
        if (current == null || !current.getName().equals(teamName)) scoreboard.addPlayerToTeam(entry, team);
    }

    private static TeamColor vanillaTeamColor(int rgb) {
        TeamColor[] choices = {TeamColor.GOLD, TeamColor.GREEN, TeamColor.AQUA, TeamColor.LIGHT_PURPLE,
            TeamColor.RED, TeamColor.YELLOW, TeamColor.WHITE, TeamColor.DARK_AQUA,
            TeamColor.BLUE, TeamColor.DARK_PURPLE, TeamColor.GRAY};
        int[] palette = {0xD0B66A, 0x71C6A0, 0x70B7E8, 0xB99AF2, 0xE58B8B, 0xE6D979,
            0xF0F0F0, 0x65C5C8, 0x668DE5, 0x9672C7, 0xA0A0A0};
        // Picks the palette entry with the smallest squared RGB distance, using the index-aligned
        // entry of choices. 0xD14C4C is 8338 from 0xE58B8B but 12137 from 0xD0B66A, so it maps to
        // RED. On a tie, the earlier entry is kept.
        int best = 0; long distance = Long.MAX_VALUE;
        for (int i = 0; i < palette.length; i++) {
            long dr = ((rgb >> 16) & 255) - ((palette[i] >> 16) & 255);
            long dg = ((rgb >> 8) & 255) - ((palette[i] >> 8) & 255);
            long db = (rgb & 255) - (palette[i] & 255);
            long d = dr*dr + dg*dg + db*db;
            if (d < distance) { distance = d; best = i; }
        }
        return choices[best];
    }

    private static void clearRoleNameplate(ServerPlayer player) {
        if (server == null) return;
        Scoreboard scoreboard = server.getScoreboard();
        String entry = player.getScoreboardName();
        var current = scoreboard.getPlayersTeam(entry);
        // Only a dwr_ team is left, and that team is deleted once empty; teams with other names
        // are not touched.
        if (current != null && current.getName().startsWith("dwr_")) {
            scoreboard.removePlayerFromTeam(entry);
            if (current.getPlayers().isEmpty()) scoreboard.removePlayerTeam(current);
        }
        // The custom name and its visibility are reset whatever team the player is on.
        player.setCustomName(null);
        player.setCustomNameVisible(false);
    }

    public static void sendTrackerOff(ServerPlayer p) { Net.send(p, TrackerS2C.off()); }
}
