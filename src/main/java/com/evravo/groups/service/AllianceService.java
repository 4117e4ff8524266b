/*
 * Manages alliance pacts between groups through a two-step handshake: request stores a new pact
 * with status 0 from the proposing group to another, accept starts its running time, and decline
 * or end delete it. All pacts live in the list of the server's AllianceData, which each change
 * marks dirty, and GroupService.refresh is called on the affected groups after each change.
 * Expired running pacts are removed by tick, which notifies both groups. They are also removed by
 * forGroup, which builds the per-group view for client snapshots and sends no notices.
 */
package com.evravo.groups.service;

import com.evravo.groups.data.AllianceData;
import com.evravo.groups.data.Group;
import com.evravo.groups.data.GroupData;
import com.evravo.groups.data.Perm;
import com.evravo.groups.net.SyncS2C;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Allianz-Verträge zwischen Gruppen. */
public final class AllianceService {

    private AllianceService() {}

    /** Schlägt einer anderen Gruppe einen Vertrag vor. Text: erste Zeile Zielgruppe, Rest Regeln. */
    public static void request(ServerPlayer p, String text, int durationMinutes) {
        MinecraftServer s = GroupService.server();
        if (s == null) return;
        GroupData groups = GroupData.get(s);
        Group g = groups.groupOf(p.getUUID());
        // Proposing needs MANAGE_ALLIANCES in one's own group, whereas accept, decline and end
        // below demand the group leader itself.
        if (g == null || !g.can(p.getUUID(), Perm.MANAGE_ALLIANCES)) {
            GroupService.toast(p, ChatFormatting.RED, "msg.alliance_leader_only");
            return;
        }
        // The first line names the target group and the trimmed rest becomes the rules. For
        // example, "Alpha\nno raids" gives target "Alpha" and rules "no raids". Text without a
        // newline is all target name with empty rules, and null text ends as an empty name that is
        // refused below.
        int split = text == null ? -1 : text.indexOf('\n');
        String targetName = split < 0 ? (text == null ? "" : text).trim() : text.substring(0, split).trim();
        String rules = split < 0 ? "" : text.substring(split + 1).trim();
        if (targetName.isEmpty()) {
            GroupService.toast(p, ChatFormatting.RED, "msg.alliance_target_required");
            return;
        }
        // Rules are cut to their first 180 characters rather than rejected.
        if (rules.length() > 180) rules = rules.substring(0, 180);

        Group found = null;
        // Names match ignoring case, and the first group in list order wins.
        for (Group other : groups.groups) {
            if (other.name.equalsIgnoreCase(targetName)) { found = other; break; }
        }
        if (found == null) {
            GroupService.toast(p, ChatFormatting.RED, "msg.alliance_group_not_found", targetName);
            return;
        }
        if (found.id.equals(g.id)) {
            GroupService.toast(p, ChatFormatting.RED, "msg.alliance_self");
            return;
        }
        Group target = found;
        AllianceData data = AllianceData.get(s);
        long now = System.currentTimeMillis();
        // Pacts whose set expiry has passed are dropped first so a lapsed pact does not block a
        // new one; pacts with expiry 0 stay.
        data.pacts.removeIf(pact -> pact.expiresAtMillis() > 0 && pact.expiresAtMillis() <= now);
        // pair ignores direction, so an existing pact from either side blocks a new request
        // between the same two groups, whether it is pending or running.
        boolean exists = data.pacts.stream().anyMatch(pact -> pair(pact, g.id, target.id));
        if (exists) {
            GroupService.toast(p, ChatFormatting.YELLOW, "msg.alliance_exists");
            return;
        }
        // Duration is clamped to 1 through 10080 minutes (seven days): 0 or a negative value
        // becomes 1, and 20000 becomes 10080.
        int duration = Math.max(1, Math.min(10080, durationMinutes));
        // The requesting group is always groupA and the target groupB, which decides who may
        // accept or decline.
        data.pacts.add(new AllianceData.Pact(UUID.randomUUID(), g.id, target.id, p.getUUID(), 0, duration, 0L, rules));
        data.setDirty();
        GroupService.toast(p, ChatFormatting.GREEN, "msg.alliance_proposed", target.name);
        // Only the target's leader is told, and only when online; a group with no leader gets no
        // message.
        ServerPlayer to = target.leader() == null ? null : s.getPlayerList().getPlayer(target.leader());
        if (to != null) GroupService.toast(to, ChatFormatting.GOLD, "msg.alliance_received", g.name);
        GroupService.refresh(g);
        GroupService.refresh(target);
    }

    /** Gruppe B-Anführer nimmt den Vertrag an → läuft ab jetzt seine Vertragsdauer. */
    public static void accept(ServerPlayer p, UUID pactId) {
        MinecraftServer s = GroupService.server();
        if (s == null) return;
        Group g = GroupData.get(s).groupOf(p.getUUID());
        AllianceData data = AllianceData.get(s);
        AllianceData.Pact pact = find(data, pactId);
        // Only the leader of groupB may accept, and only while the pact has status 0. Every
        // failure, including an unknown pact id, gets the same no_permission message.
        if (g == null || pact == null || !g.id.equals(pact.groupB())
                || !p.getUUID().equals(g.leader()) || pact.status() != 0) {
            GroupService.toast(p, ChatFormatting.RED, "msg.no_permission");
            return;
        }
        // The running time starts now, not at request time: 60 minutes gives now plus 3,600,000
        // ms. The long literal keeps the product in long arithmetic.
        long expires = System.currentTimeMillis() + pact.durationMinutes() * 60000L;
        // The pact is swapped in place at its list position via replace, not appended.
        replace(data, pact.accepted(expires));
        data.setDirty();
        Group a = GroupData.get(s).byId(pact.groupA());
        Group b = GroupData.get(s).byId(pact.groupB());
        // Groups that no longer exist are shown as "?" instead of failing.
        GroupService.toast(p, ChatFormatting.GREEN, "msg.alliance_accepted", a == null ? "?" : a.name);
        notifyGroup(a, "msg.alliance_accepted_group", b == null ? "?" : b.name);
        notifyGroup(b, "msg.alliance_accepted_group", a == null ? "?" : a.name);
        GroupService.refresh(a);
        GroupService.refresh(b);
    }

    /**
     * Same gate as accept: leader of groupB and status 0. The pact is deleted, and the proposing
     * group is only refreshed, with no message to its members.
     */
    public static void decline(ServerPlayer p, UUID pactId) {
        MinecraftServer s = GroupService.server();
        if (s == null) return;
        Group g = GroupData.get(s).groupOf(p.getUUID());
        AllianceData data = AllianceData.get(s);
        AllianceData.Pact pact = find(data, pactId);
        if (g == null || pact == null || !g.id.equals(pact.groupB())
                || !p.getUUID().equals(g.leader()) || pact.status() != 0) {
            GroupService.toast(p, ChatFormatting.RED, "msg.no_permission");
            return;
        }
        data.pacts.remove(pact);
        data.setDirty();
        GroupService.toast(p, ChatFormatting.YELLOW, "msg.alliance_declined");
        Group a = GroupData.get(s).byId(pact.groupA());
        GroupService.refresh(g);
        GroupService.refresh(a);
    }

    /**
     * Either side's leader may end a pact, but only one with status 1; a pending pact cannot be
     * ended here.
     */
    public static void end(ServerPlayer p, UUID pactId) {
        MinecraftServer s = GroupService.server();
        if (s == null) return;
        Group g = GroupData.get(s).groupOf(p.getUUID());
        AllianceData data = AllianceData.get(s);
        AllianceData.Pact pact = find(data, pactId);
        if (g == null || pact == null || (!g.id.equals(pact.groupA()) && !g.id.equals(pact.groupB()))
                || !p.getUUID().equals(g.leader()) || pact.status() != 1) {
            GroupService.toast(p, ChatFormatting.RED, "msg.no_permission");
            return;
        }
        data.pacts.remove(pact);
        data.setDirty();
        Group a = GroupData.get(s).byId(pact.groupA());
        Group b = GroupData.get(s).byId(pact.groupB());
        GroupService.toast(p, ChatFormatting.YELLOW, "msg.alliance_ended");
        notifyGroup(a, "msg.alliance_ended_group", b == null ? "?" : b.name);
        notifyGroup(b, "msg.alliance_ended_group", a == null ? "?" : a.name);
        GroupService.refresh(a);
        GroupService.refresh(b);
    }

    /**
     * Builds the alliance list for one group's snapshot from that group's point of view; a null
     * server or id gives an empty list.
     */
    public static List<SyncS2C.AllianceDto> forGroup(UUID groupId) {
        List<SyncS2C.AllianceDto> out = new ArrayList<>();
        MinecraftServer s = GroupService.server();
        if (s == null || groupId == null) return out;
        GroupData groups = GroupData.get(s);
        AllianceData data = AllianceData.get(s);
        long now = System.currentTimeMillis();
        // Running pacts past their expiry are removed and saved here too, but without the notices
        // tick sends, so the result never lists a lapsed running pact.
        if (data.pacts.removeIf(pact -> pact.status() == 1 && pact.expiresAtMillis() <= now)) {
            data.setDirty();
        }
        for (AllianceData.Pact pact : data.pacts) {
            boolean a = groupId.equals(pact.groupA());
            boolean b = groupId.equals(pact.groupB());
            if (!a && !b) continue;
            // The name shown is always the other side's, looked up by id.
            Group other = groups.byId(a ? pact.groupB() : pact.groupA());
            String name = other == null ? "?" : other.name;
            // The third flag is set only when this group is groupB and the pact is pending, that
            // is, when it may still answer; the fourth marks a running pact.
            out.add(new SyncS2C.AllianceDto(pact.id(), name, b && pact.status() == 0,
                    pact.status() == 1, pact.expiresAtMillis(), pact.durationMinutes(), pact.rules()));
        }
        return out;
    }

    /**
     * Removes running pacts whose set expiry has passed, then tells every online member of both
     * sides and refreshes both groups.
     */
    public static void tick(MinecraftServer server) {
        AllianceData data = AllianceData.get(server);
        long now = System.currentTimeMillis();
        // Expired pacts are collected first and removed afterwards, so the list is not changed
        // while it is streamed and the removed pacts stay at hand for the notices.
        List<AllianceData.Pact> expired = data.pacts.stream()
                .filter(pact -> pact.status() == 1 && pact.expiresAtMillis() > 0 && pact.expiresAtMillis() <= now)
                .toList();
        if (expired.isEmpty()) return;
        data.pacts.removeAll(expired);
        data.setDirty();
        GroupData groups = GroupData.get(server);
        for (AllianceData.Pact pact : expired) {
            Group a = groups.byId(pact.groupA());
            Group b = groups.byId(pact.groupB());
            notifyGroup(a, "msg.alliance_expired", b == null ? "?" : b.name);
            notifyGroup(b, "msg.alliance_expired", a == null ? "?" : a.name);
            GroupService.refresh(a);
            GroupService.refresh(b);
        }
    }

    /**
     * Sends the toast to each member of g who is online; offline members are skipped and a null
     * group does nothing.
     */
    private static void notifyGroup(Group g, String key, String other) {
        if (g == null) return;
        MinecraftServer s = GroupService.server();
        for (Group.Member m : g.members) {
            ServerPlayer online = s.getPlayerList().getPlayer(m.id());
            if (online != null) GroupService.toast(online, ChatFormatting.GOLD, key, other);
        }
    }

    /**
     * Returns the first pact with this id, or null when none matches; callers turn that null into
     * no_permission.
     */
    private static AllianceData.Pact find(AllianceData d, UUID id) {
        return d.pacts.stream().filter(p -> p.id().equals(id)).findFirst().orElse(null);
    }

    /**
     * Overwrites the entry with the same id at its position and does nothing if no entry has that
     * id.
     */
    private static void replace(AllianceData d, AllianceData.Pact pact) {
        for (int i = 0; i < d.pacts.size(); i++) {
            if (d.pacts.get(i).id().equals(pact.id())) {
                d.pacts.set(i, pact);
                return;
            }
        }
    }

    /**
     * True when the pact links a and b in either order.
     */
    private static boolean pair(AllianceData.Pact pact, UUID a, UUID b) {
        return (pact.groupA().equals(a) && pact.groupB().equals(b))
                || (pact.groupA().equals(b) && pact.groupB().equals(a));
    }
}
