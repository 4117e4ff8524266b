/*
 * Keeps, per player, which group member that player follows with a compass, and sends the follower
 * that target's position. start checks the conditions once and records the pair in the static
 * TRACKING map. tick rechecks each pair on every call and drops it with a message when a condition
 * fails or the target is reached; otherwise it sends fresh, possibly coarsened, coordinates
 * through sendState. stop removes a pair on request, and targetOf lets SyncService report the
 * current target.
 */
package com.evravo.groups.service;

import com.evravo.groups.GroupConfig;
import com.evravo.groups.data.Group;
import com.evravo.groups.data.Perm;
import com.evravo.groups.data.StatsData;
import com.evravo.groups.net.GroupActionC2S;
import com.evravo.groups.net.Net;
import com.evravo.groups.net.TrackerS2C;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Server-autoritativer Peilsender: Spieler-Tracking. Voraussetzungen pro Tick
 *  geprüft — abgeschaltete Privatsphäre / Permission / Offline-Ziel bricht sofort
 *  ab. Das Ziel bekommt „Von X verfolgt". Ziel erreicht (<6 Blöcke) → Meldung. */
public final class TrackerService {

    private TrackerService() {}

    /** spieler → gepeiltes Ziel */
    private static final Map<UUID, UUID> TRACKING = new HashMap<>();

    public static UUID targetOf(UUID player) {
        // Returns GroupActionC2S.NONE rather than null when the player tracks nobody.
        return TRACKING.getOrDefault(player, GroupActionC2S.NONE);
    }

    private static boolean hasCompass(ServerPlayer p) {
        Inventory inv = p.getInventory();
        // Scans the whole inventory container, so a compass or recovery compass anywhere counts,
        // not just one in hand.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(Items.COMPASS) || s.is(Items.RECOVERY_COMPASS)) return true;
        }
        return false;
    }

    public static void start(ServerPlayer p, UUID targetId) {
        MinecraftServer s = GroupService.server();
        Group g = GroupService.groupOf(p.getUUID());
        if (g == null) { GroupService.tr(p, "msg.not_in_group"); return; }
        if (!g.can(p.getUUID(), Perm.TRACK)) { GroupService.tr(p, "msg.no_permission"); return; }
        ServerPlayer t = s.getPlayerList().getPlayer(targetId);
        // Tracking oneself or a non-member is refused with the generic message, checked before
        // whether the target is online.
        if (targetId.equals(p.getUUID()) || !g.has(targetId)) { GroupService.tr(p, "msg.no_permission"); return; }
        if (t == null) { GroupService.tr(p, "msg.target_offline"); return; }
        if (!hasCompass(p)) { GroupService.tr(p, "msg.need_compass"); return; }
        // The target's own ALLOW_TRACK privacy bit must be set; the follower's bits do not matter.
        if ((GroupService.stats(targetId).privacy & StatsData.ALLOW_TRACK) == 0) {
            GroupService.tr(p, "msg.track_denied", GroupService.nameOf(t)); return;
        }
        // put replaces any earlier target, so starting a new track ends the old one without a stop
        // message.
        TRACKING.put(p.getUUID(), targetId);
        GroupService.tr(p, "msg.track_started", GroupService.nameOf(t));
        GroupService.tr(t, "msg.tracked_by", GroupService.nameOf(p));
        // The first position goes out at once instead of waiting for the next tick.
        sendState(p, t);
    }

    public static void stop(ServerPlayer p, boolean silent) {
        // Only an active track produces output; silent suppresses the chat line, but the client is
        // still told to switch off.
        if (TRACKING.remove(p.getUUID()) != null) {
            if (!silent) GroupService.tr(p, "msg.track_stopped");
            Net.send(p, TrackerS2C.off());
        }
    }

    private static void sendState(ServerPlayer p, ServerPlayer t) {
        boolean same = p.level().dimension().equals(t.level().dimension());
        // Across dimensions the distance is taken as 0, so q stays 1.
        double dist = same ? p.position().distanceTo(t.position()) : 0;
        // Beyond TRACK_PRECISE_RANGE each coordinate is rounded to the nearest multiple of 16:
        // block x 100 gives 100/16 = 6.25, rounded to 6, sent as 96. Nearer targets are sent
        // exactly.
        int q = dist > GroupConfig.TRACK_PRECISE_RANGE ? 16 : 1; // Koordinaten je nach Distanz grob gerundet
        Net.send(p, new TrackerS2C(true, t.getUUID(), GroupService.nameOf(t),
                t.level().dimension().identifier().toString(), same,
                Math.round(t.getBlockX() / (float) q) * q,
                Math.round(t.getBlockY() / (float) q) * q,
                Math.round(t.getBlockZ() / (float) q) * q));
    }

    public static void tick(MinecraftServer s) {
        if (TRACKING.isEmpty()) return;
        // Iterates over a copy of the entries because pairs are removed from TRACKING inside the
        // loop.
        for (Map.Entry<UUID, UUID> e : new ArrayList<>(TRACKING.entrySet())) {
            ServerPlayer p = s.getPlayerList().getPlayer(e.getKey());
            ServerPlayer t = s.getPlayerList().getPlayer(e.getValue());
            // A follower who is offline is dropped without a message, since nobody is there to
            // receive it.
            if (p == null) { TRACKING.remove(e.getKey()); continue; }
            Group g = GroupService.groupOf(p.getUUID());
            String lost = null;
            // Checks run in order and the first failure picks the message: group, membership and
            // permission, then target offline, target privacy, then compass.
            if (g == null || !g.has(e.getValue()) || !g.can(p.getUUID(), Perm.TRACK)) lost = "msg.track_lost";
            else if (t == null) lost = "msg.target_offline";
            else if ((GroupService.stats(e.getValue()).privacy & StatsData.ALLOW_TRACK) == 0) lost = "msg.track_lost";
            else if (!hasCompass(p)) lost = "msg.need_compass";
            if (lost != null) {
                TRACKING.remove(e.getKey());
                GroupService.toast(p, ChatFormatting.YELLOW, lost);
                Net.send(p, TrackerS2C.off());
                continue;
            }
            boolean same = p.level().dimension().equals(t.level().dimension());
            // Reaching counts only in the same dimension and below TRACK_REACH blocks; the track
            // then ends with a success message.
            if (same && p.position().distanceTo(t.position()) < GroupConfig.TRACK_REACH) {
                TRACKING.remove(e.getKey());
                GroupService.toast(p, ChatFormatting.GREEN, "msg.track_reached", GroupService.nameOf(t));
                Net.send(p, TrackerS2C.off());
                continue;
            }
            sendState(p, t);
        }
    }
}
