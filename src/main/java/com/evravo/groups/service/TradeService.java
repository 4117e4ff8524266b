/*
 * Runs trades between members of the same group. A requester stores a pending request keyed by the
 * target, and the target accepts or declines it; acceptance opens one shared Session shown through
 * two TradeMenu windows. The server tick purges expired requests and drives each session, which
 * watches both offer containers, clears confirmations on any change and counts down once both
 * sides confirm. A session ends by swapping the offers or returning each to its owner, then
 * unregisters itself and closes both windows.
 */
package com.evravo.groups.service;

import com.evravo.groups.GroupConfig;
import com.evravo.groups.data.Group;
import com.evravo.groups.data.Perm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;

/**
 * Group trading: request/accept handshake, a shared double-chest style
 * window per trade, both-confirm then a timed countdown, swap,
 * and cancellation (manual, disconnect, or closing the window).
 */
public final class TradeService {
    private TradeService() {
    }

    /**
     * from is the requester; expires is the absolute server tick after which the request is void.
     */
    private record Req(UUID from, int expires) {
    }

    /**
     * Keyed by target, so each player holds at most one incoming request and a newer request
     * replaces the older one.
     */
    private static final Map<UUID, Req> PENDING = new HashMap<>();
    /**
     * Each session is stored twice, under both participants' UUIDs.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    public static final class Session {
        /**
         * a is the requester and b the accepting target; a's menu is built with isA true.
         */
        public final ServerPlayer a, b;
        public final SimpleContainer offerA = new SimpleContainer(16);
        public final SimpleContainer offerB = new SimpleContainer(16);
        public boolean confA, confB, done;
        public int countdown = -1;
        public TradeMenu menuA, menuB;
        /**
         * An empty list means no baseline snapshot has been taken yet; snapshots themselves always
         * hold 16 copies.
         */
        private List<ItemStack> lastA = new ArrayList<>();
        private List<ItemStack> lastB = new ArrayList<>();

        Session(ServerPlayer a, ServerPlayer b) {
            this.a = a;
            this.b = b;
        }

        public ServerPlayer other(ServerPlayer p) {
            return p == a ? b : a;
        }

        private static List<ItemStack> snapshot(SimpleContainer c) {
            List<ItemStack> list = new ArrayList<>();
            for (int i = 0; i < c.getContainerSize(); i++) list.add(c.getItem(i).copy());
            return list;
        }

        /**
         * Compares slot by slot with ItemStack.matches, which checks item, count and components;
         * both lists come from 16-slot containers.
         */
        private static boolean same(List<ItemStack> x, List<ItemStack> y) {
            for (int i = 0; i < x.size(); i++)
                if (!ItemStack.matches(x.get(i), y.get(i))) return false;
            return true;
        }

        void tick(MinecraftServer server) {
            if (done) return;
            // A player counts as present only if the player list still returns this exact object
            // and this session's menu is open. A relog, a disconnect or switching windows cancels
            // the trade without naming anyone.
            boolean okA = server.getPlayerList().getPlayer(a.getUUID()) == a
                    && a.containerMenu instanceof TradeMenu m && m.session == this;
            boolean okB = server.getPlayerList().getPlayer(b.getUUID()) == b
                    && b.containerMenu instanceof TradeMenu m && m.session == this;
            if (!okA || !okB) {
                cancel(null);
                return;
            }
            // any change to either side voids confirmations
            List<ItemStack> nowA = snapshot(offerA), nowB = snapshot(offerB);
            // The first tick only records the baseline; after that, any slot difference on either
            // side clears both confirmations and stops the countdown.
            if (lastA.isEmpty() || !same(nowA, lastA) || !same(nowB, lastB)) {
                if (!lastA.isEmpty() && (confA || confB)) {
                    confA = confB = false;
                    countdown = -1;
                }
                lastA = nowA;
                lastB = nowB;
            }
            if (confA && confB) {
                // Set once when both sides have confirmed and decremented in the same tick, so
                // with N configured ticks the swap happens on the N-th consecutive tick of both
                // confirmations; for example, N = 60 runs 59, 58, …, 0.
                if (countdown < 0) countdown = GroupConfig.TRADE_COUNTDOWN_TICKS; // 3-second safety window
                if (--countdown <= 0) {
                    complete();
                    return;
                }
            } else countdown = -1;
            // Redraws both windows every tick so the confirm state and remaining seconds stay
            // current.
            menuA.refreshDisplay();
            menuB.refreshDisplay();
        }

        public void toggleConfirm(ServerPlayer p) {
            if (done) return;
            // an empty trade can't be confirmed
            if (offerA.isEmpty() && offerB.isEmpty()) return;
            if (p == a) confA = !confA;
            else confB = !confB;
            // Any toggle resets the countdown, so it restarts from the full value on the next tick
            // that sees both sides confirmed.
            countdown = -1;
        }

        void complete() {
            // Set before the items are handed out, so the removed callback fired when finish
            // closes the windows does not cancel the trade.
            done = true;
            // Swaps the offers: a's offer goes to b and b's offer goes to a.
            give(offerA, b);
            give(offerB, a);
            GroupService.toast(a, ChatFormatting.GREEN, "msg.trade_done", GroupService.nameOf(b));
            GroupService.toast(b, ChatFormatting.GREEN, "msg.trade_done", GroupService.nameOf(a));
            finish();
        }

        public void cancel(ServerPlayer who) {
            if (done) return;
            done = true;
            // Each side gets its own offer back; who is null when called from the tick check or
            // cancelFor, so no one is named as canceller.
            give(offerA, a);
            give(offerB, b);
            if (who != null) GroupService.tr(other(who), "msg.trade_cancelled_by", GroupService.nameOf(who));
            GroupService.tr(a, "msg.trade_cancelled");
            GroupService.tr(b, "msg.trade_cancelled");
            finish();
        }

        private void finish() {
            SESSIONS.remove(a.getUUID());
            SESSIONS.remove(b.getUUID());
            // Closes only the windows still showing this session's menu, leaving any other open
            // screen alone.
            if (a.containerMenu == menuA) a.closeContainer();
            if (b.containerMenu == menuB) b.closeContainer();
        }

        /**
         * Copies each non-empty stack into the player's inventory, then empties the container so
         * the offer cannot be handed out twice.
         */
        private static void give(SimpleContainer from, ServerPlayer to) {
            for (int i = 0; i < from.getContainerSize(); i++) {
                ItemStack s = from.getItem(i);
                if (!s.isEmpty())
                    to.getInventory().placeItemBackInInventory(s.copy(), Prediction.SERVER_ONLY);
            }
            from.clearContent();
        }
    }

    public static List<UUID> requestersOf(UUID target) {
        // Returns at most one requester; an expired request that is still stored until the next
        // purge is filtered out here.
        Req r = PENDING.get(target);
        if (r != null && GroupService.server() != null
                && r.expires() >= GroupService.server().getTickCount()) return List.of(r.from());
        return List.of();
    }

    /**
     * Returns a translation key naming the first failed condition. Returns null when both players
     * share a group, both hold the trade permission, neither is already trading and both are in
     * the same dimension.
     */
    private static String check(ServerPlayer p, ServerPlayer t) {
        Group g = GroupService.groupOf(p.getUUID());
        if (g == null || !g.has(t.getUUID())) return "msg.not_in_group";
        if (!g.can(p.getUUID(), Perm.TRADE) || !g.can(t.getUUID(), Perm.TRADE)) return "msg.no_permission";
        if (SESSIONS.containsKey(p.getUUID()) || SESSIONS.containsKey(t.getUUID())) return "msg.trade_busy";
        if (!p.level().dimension().equals(t.level().dimension())) return "msg.trade_other_dimension";
        return null;
    }

    public static void request(ServerPlayer p, UUID targetId) {
        ServerPlayer t = GroupService.server().getPlayerList().getPlayer(targetId);
        // Targeting oneself is reported as if the target were offline.
        if (t == null || t == p) {
            GroupService.tr(p, "msg.target_offline");
            return;
        }
        String err = check(p, t);
        if (err != null) {
            GroupService.tr(p, err);
            return;
        }
        // Overwrites any earlier request to the same target.
        PENDING.put(t.getUUID(), new Req(p.getUUID(), GroupService.server().getTickCount() + GroupConfig.TRADE_REQUEST_TTL_TICKS));
        GroupService.tr(p, "msg.trade_sent", GroupService.nameOf(t));
        GroupService.toast(t, ChatFormatting.GOLD, "msg.trade_request", GroupService.nameOf(p));
        SyncService.send(t);
    }

    public static void accept(ServerPlayer target, UUID fromId) {
        Req r = PENDING.get(target.getUUID());
        MinecraftServer server = GroupService.server();
        if (r == null || !r.from().equals(fromId) || r.expires() < server.getTickCount()) {
            GroupService.tr(target, "msg.invite_expired");
            return;
        }
        // The request is consumed before the remaining checks, so a failed accept needs a new
        // request.
        PENDING.remove(target.getUUID());
        ServerPlayer from = server.getPlayerList().getPlayer(fromId);
        if (from == null) {
            GroupService.tr(target, "msg.target_offline");
            return;
        }
        // Checked again because group, permission, session and dimension may have changed since
        // the request was sent.
        String err = check(from, target);
        if (err != null) {
            GroupService.tr(target, err);
            GroupService.tr(from, err);
            return;
        }
        Session s = new Session(from, target);
        SESSIONS.put(from.getUUID(), s);
        SESSIONS.put(target.getUUID(), s);
        // The requester's window is built with isA true, matching Session.a.
        from.openMenu(new SimpleMenuProvider((id, inv, op) -> new TradeMenu(id, inv, s, true),
                Component.translatable("evravo_groups.trade.title", GroupService.nameOf(target))));
        target.openMenu(new SimpleMenuProvider((id, inv, op) -> new TradeMenu(id, inv, s, false),
                Component.translatable("evravo_groups.trade.title", GroupService.nameOf(from))));
    }

    public static void decline(ServerPlayer target, UUID fromId) {
        Req r = PENDING.get(target.getUUID());
        // Ignores a decline for a request that does not exist or comes from someone else.
        if (r == null || !r.from().equals(fromId)) return;
        PENDING.remove(target.getUUID());
        ServerPlayer from = GroupService.server().getPlayerList().getPlayer(fromId);
        if (from != null) GroupService.tr(from, "msg.trade_declined", GroupService.nameOf(target));
    }

    /**
     * Drops any request addressed to p and cancels p's session without naming a canceller.
     */
    public static void cancelFor(ServerPlayer p) {
        PENDING.remove(p.getUUID());
        Session s = SESSIONS.get(p.getUUID());
        if (s != null) s.cancel(null);
    }

    public static void tick(MinecraftServer server) {
        // Purges expired requests only every 100 ticks; in between, readers check expiry
        // themselves.
        if (!PENDING.isEmpty() && server.getTickCount() % 100 == 0)
            PENDING.values().removeIf(r -> r.expires() < server.getTickCount());
        if (SESSIONS.isEmpty()) return;
        // Iterates over a copy because ending a session removes it from SESSIONS mid-loop, and the
        // set collapses the two entries each session has.
        Set<Session> sessions = new HashSet<>(SESSIONS.values());
        for (Session s : sessions) s.tick(server);
    }
}
