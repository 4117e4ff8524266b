package com.evravo.groups;

import com.evravo.groups.client.ClientState;
import com.evravo.groups.data.Group;
import com.evravo.groups.data.GroupData;
import com.evravo.groups.net.Act;
import com.evravo.groups.net.GroupActionC2S;
import com.evravo.groups.net.NotificationS2C;
import com.evravo.groups.net.SyncS2C;

import host.Launcher;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs each test in a fresh world through the launcher: the mod is loaded from fabric.mod.json,
 * Steve joins with the client attached, and other players act through their own payloads.
 */
public abstract class GameTest {
    @TempDir
    protected Path runDir;
    protected Launcher game;
    protected ServerPlayer steve;

    @BeforeEach
    void startGame() {
        game = Launcher.start(runDir, "Steve");
        steve = game.local();
    }

    @AfterEach
    void stopGame() {
        if (game != null) game.stop();
    }

    /** The player's client sends one action. */
    protected void act(ServerPlayer p, int action, UUID target, String text, int value) {
        game.send(p, new GroupActionC2S(action, target, text, value));
    }

    protected void act(ServerPlayer p, int action, String text) {
        act(p, action, GroupActionC2S.NONE, text, 0);
    }

    protected void act(ServerPlayer p, int action, UUID target) {
        act(p, action, target, "", 0);
    }

    /** Steve creates the group and each other player joins it through an invite. */
    protected void groupOf(String name, ServerPlayer leader, ServerPlayer... members) {
        act(leader, Act.CREATE, name);
        for (ServerPlayer m : members) {
            act(leader, Act.INVITE, m.getScoreboardName());
            act(m, Act.ACCEPT_INVITE, group(leader).id);
        }
    }

    protected Group group(ServerPlayer p) {
        return GroupData.get(game.server()).groupOf(p.getUUID());
    }

    /** The client's snapshot (Steve's unless the launcher is attached to another player). */
    protected SyncS2C sync() {
        return ClientState.sync;
    }

    /** The last snapshot the server sent to that player. */
    protected SyncS2C syncOf(ServerPlayer p) {
        List<?> sent = ServerPlayNetworking.sentTo(p);
        for (int i = sent.size() - 1; i >= 0; i--) if (sent.get(i) instanceof SyncS2C s) return s;
        return null;
    }

    /** The notification keys sent to that player, oldest first. */
    protected List<String> notes(ServerPlayer p) {
        return ServerPlayNetworking.sentTo(p).stream()
                .filter(NotificationS2C.class::isInstance).map(n -> ((NotificationS2C) n).key()).toList();
    }

    protected String lastNote(ServerPlayer p) {
        List<String> all = notes(p);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }
}
