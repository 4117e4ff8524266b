/*
 * Builds one snapshot per player of everything the group screen shows and sends it over Net. send
 * reads GroupData and StatsData and filters each member's data through the viewer's permissions
 * and the member's own privacy bits, so two players in one group can get different snapshots. It
 * also adds pending invites, the tracker target from TrackerService and the alliance list from
 * AllianceService.forGroup, which may prune expired pacts on the way. tickAll repeats this for
 * each online player.
 */
package com.evravo.groups.service;

import com.evravo.groups.data.Group;
import com.evravo.groups.data.GroupData;
import com.evravo.groups.data.Perm;
import com.evravo.groups.data.StatsData;
import com.evravo.groups.net.Net;
import com.evravo.groups.net.SyncS2C;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** Baut und verschickt den Snapshot pro Spieler: alle Gruppen-Mitglieder (mit
 *  Rollen, Permissions, Position wenn erlaubt + Online-Status), Punkte, Eigen-Stats. */
public final class SyncService {

    private SyncService() {}

    /** Schickt allen Online-Spielern ihren Snapshot. */
    public static void tickAll(MinecraftServer s) {
        for (ServerPlayer p : s.getPlayerList().getPlayers()) {
            send(p);
        }
    }

    /**
     * The leading true marks the stats as visible, in contrast to StatsDto.HIDDEN; session is
     * passed in because it comes from GroupService, not the stored stats.
     */
    private static SyncS2C.StatsDto statsDto(StatsData.Stats st, long session) {
        return new SyncS2C.StatsDto(true, st.deaths, st.mobKills, st.playerKills,
                st.blocks, st.playTicks, session, st.longestLife);
    }

    /** Schickt dem Spieler alles, worauf er laut Berechtigungen Anspruch hat. */
    public static void send(ServerPlayer p) {
        MinecraftServer s = GroupService.server();
        if (s == null) return;

        UUID me = p.getUUID();
        GroupData gd = GroupData.get(s);
        StatsData sd = StatsData.get(s);
        // Own stats and invites are computed before the group lookup because a player without a
        // group also receives them, together with the privacy bits.
        StatsData.Stats mine = sd.of(me);
        SyncS2C.StatsDto self = statsDto(mine, GroupService.sessionTicks(me));
        List<SyncS2C.InviteDto> invites = GroupService.invitesOf(p);

        Group g = gd.groupOf(me);
        if (g == null) {
            Net.send(p, SyncS2C.empty(mine.privacy, self, invites));
            return;
        }

        // Subscription is the viewer's, not the member's: without it no member's items are sent,
        // one's own included.
        boolean subscribed = GroupService.isSubscribed(me);

        // Alle Mitglieder — Position/Items nur mit Permission + Opt-in-Bit, Vitals nur mit Permission.
        // Basis = Punkt der Kategorie 0 ohne Namen.
        Group.Point base = g.points.stream()
                .filter(pt -> pt.category() == 0
                        && (pt.name() == null || pt.name().isBlank())).findFirst().orElse(null);
        boolean canViewBasePresence = g.can(me, Perm.VIEW_BASE_PRESENCE);
        boolean canViewLog = g.can(me, Perm.VIEW_LOG);
        List<SyncS2C.MemberDto> members = new ArrayList<>();
        for (Group.Member m : g.members) {
            StatsData.Stats ms = sd.of(m.id());
            boolean isSelf = m.id().equals(me);
            // Stats are visible for oneself or with VIEW_STATS; otherwise the shared HIDDEN
            // placeholder goes out.
            SyncS2C.StatsDto stats = (isSelf || g.can(me, Perm.VIEW_STATS))
                    ? statsDto(ms, GroupService.sessionTicks(m.id())) : SyncS2C.StatsDto.HIDDEN;
            ServerPlayer t = s.getPlayerList().getPlayer(m.id());
            // Offline members go out with online false, an empty dimension, zero position and
            // vitals and no items, so only name, role, stats and last-seen time carry information.
            if (t == null) {
                members.add(new SyncS2C.MemberDto(m.id(), m.name(), m.role(), false, false, false,
                        "", 0, 0, 0, 0, 0, 0, 0, 0, 0, false, List.of(), stats, m.lastSeenMillis()));
                continue;
            }
            // The base is the first point with category 0 and a blank name; with none, atBase
            // stays false for everyone.
            boolean atBase = false;
            // Base presence counts only in the base's dimension, compared by identifier string,
            // and is computed for oneself or with VIEW_BASE_PRESENCE.
            if ((isSelf || canViewBasePresence) && base != null
                    && base.dimension().equals(t.level().dimension().identifier().toString())) {
                // Distance is measured to the block's center and top face (+0.5, +1.0, +0.5) and
                // compared squared against baseRadius squared, avoiding a square root: base at
                // (10, 64, 10), radius 8, player at (16.5, 65, 10.5) gives 36 <= 64, so at base.
                double bdx = t.getX() - (base.x() + 0.5);
                double bdy = t.getY() - (base.y() + 1.0);
                double bdz = t.getZ() - (base.z() + 0.5);
                atBase = bdx * bdx + bdy * bdy + bdz * bdz <= g.baseRadius * g.baseRadius;
            }
            // Others' coordinates need both the viewer's VIEW_COORDS and the member's SHARE_COORDS
            // bit; one's own are always sent.
            boolean coords = isSelf || (g.can(me, Perm.VIEW_COORDS) && (ms.privacy & StatsData.SHARE_COORDS) != 0);
            // Items need the subscription, and for other members also VIEW_ITEMS plus the member's
            // SHARE_ITEMS bit.
            boolean items = subscribed && (isSelf || (g.can(me, Perm.VIEW_ITEMS) && (ms.privacy & StatsData.SHARE_ITEMS) != 0));
            boolean vitals = isSelf || g.can(me, Perm.VIEW_VITALS);
            // With items on, the list holds 14 stacks in fixed order: 9 hotbar slots, then head,
            // chest, legs, feet and offhand; otherwise it stays empty.
            List<ItemStack> list = new ArrayList<>(SyncS2C.ITEM_SLOTS);
            if (items) {
                Inventory inv = t.getInventory();
                for (int i = 0; i < 9; i++) list.add(inv.getItem(i));
                list.add(t.getItemBySlot(EquipmentSlot.HEAD));
                list.add(t.getItemBySlot(EquipmentSlot.CHEST));
                list.add(t.getItemBySlot(EquipmentSlot.LEGS));
                list.add(t.getItemBySlot(EquipmentSlot.FEET));
                list.add(t.getItemBySlot(EquipmentSlot.OFFHAND));
            }
            // Vitals/Armor/XP nur mit VIEW_VITALS (sonst 0)
            members.add(new SyncS2C.MemberDto(m.id(), m.name(), m.role(), true,
                    atBase, coords,
                    coords ? t.level().dimension().identifier().toString() : "",
                    coords ? t.getBlockX() : 0, coords ? t.getBlockY() : 0, coords ? t.getBlockZ() : 0,
                    vitals ? t.getHealth() : 0, vitals ? t.getMaxHealth() : 0,
                    vitals ? t.getArmorValue() : 0, vitals ? t.experienceLevel : 0,
                    vitals ? t.experienceProgress : 0, vitals ? t.getFoodData().getFoodLevel() : 0,
                    items, list, stats, m.lastSeenMillis()));
        }

        // Punkte, Log, Aufgaben, Rollen
        List<SyncS2C.PointDto> points = new ArrayList<>(g.points.size());
        for (Group.Point pt : g.points) {
            points.add(new SyncS2C.PointDto(pt.id(), pt.name(), pt.dimension(), pt.x(), pt.y(), pt.z(), pt.category(), pt.creator(), pt.creatorName(), pt.icon(), pt.color()));
        }
        // The log is sent only with VIEW_LOG and is cut to the first MAX_EVENTS entries in stored
        // order; without the permission the list is empty.
        List<SyncS2C.EventDto> events = new ArrayList<>(canViewLog ? Math.min(g.events.size(), Group.MAX_EVENTS) : 0);
        for (int i = 0; canViewLog && i < Math.min(g.events.size(), Group.MAX_EVENTS); i++) {
            Group.EventEntry e = g.events.get(i);
            events.add(new SyncS2C.EventDto(e.timestampMillis(), e.type(), e.actor(), e.detail()));
        }
        // Tasks are cut the same way to the first MAX_TASKS entries.
        List<SyncS2C.TaskDto> tasks = new ArrayList<>(Math.min(g.tasks.size(), Group.MAX_TASKS));
        for (int i = 0; i < Math.min(g.tasks.size(), Group.MAX_TASKS); i++) {
            Group.Task t = g.tasks.get(i);
            tasks.add(new SyncS2C.TaskDto(t.id(), t.type(), t.title(), t.note(), t.itemId(),
                    t.targetAmount(), t.progress(), t.completed(), t.creator(), t.creatorName(), t.createdAtMillis()));
        }
        List<SyncS2C.RoleDto> customRoles = new ArrayList<>(g.customRoles.size());
        for (int i = 0; i < g.customRoles.size(); i++) {
            Group.CustomRole r = g.customRoles.get(i);
            // Custom role ids are CUSTOM_ROLE_OFFSET plus the list index, so removing or
            // reordering a custom role shifts the ids of those after it.
            customRoles.add(new SyncS2C.RoleDto(Group.CUSTOM_ROLE_OFFSET + i, r.name(), r.color(), r.icon(), r.permissions()));
        }
        // The tracker target is NONE when the viewer tracks nobody.
        Net.send(p, new SyncS2C(true, g.id, g.name, g.roleIdOf(me), g.officerPerms,
                g.memberPerms, mine.privacy, TrackerService.targetOf(me), g.baseRadius, self, members, invites, points, events, tasks, customRoles, AllianceService.forGroup(g.id)));
    }
}
