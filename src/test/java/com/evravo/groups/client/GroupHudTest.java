/*
 * Checks the HUD drawn while the group menu is closed: a pinned member's window, where the
 * waypoint card sits relative to the tracker strip, and what a disconnect clears on the client.
 * State is set up through menu clicks or action payloads. The rendered frame is then read as text,
 * and rows() splits it into lines so that line order can be checked.
 */
package com.evravo.groups.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evravo.groups.GameTest;
import com.evravo.groups.net.Act;
import com.evravo.groups.net.GroupActionC2S;
import com.evravo.groups.net.SyncS2C;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class GroupHudTest extends GameTest {
    @Test
    void pinnedMemberWindowShowsWithTheMenuClosed() {
        ServerPlayer alex = game.join("Alex");
        groupOf("Wolves", steve, alex);
        game.press("key.evravo_groups.open");
        game.click("Alex");
        game.click("Pin");
        game.closeScreen();
        assertTrue(rows().contains("Alex"));
        game.leave(alex);
        // Alex's row reads Offline once the ten ticks after the leave have run.
        game.tick(10);
        assertTrue(rows().contains("Offline"));
    }

    @Test
    void waypointCardMovesBelowTheTrackerStrip() {
        ServerPlayer cara = game.join("Cara");
        groupOf("Wolves", steve, cara);
        act(steve, Act.POINT_ADD, GroupActionC2S.NONE, "Mine", 1);
        game.press("key.evravo_groups.open");
        game.click("Points");
        game.click("Waypoint: Off");
        game.closeScreen();
        // With no tracker active, the waypoint card is the first line of the frame.
        assertEquals("⌖  Mine", rows().get(0));
        game.move(cara, Level.OVERWORLD, 100, 64, 0);
        game.give(steve, Items.COMPASS, 1);
        // Steve is given a compass before the track action, as in every tracking case here.
        act(steve, Act.TRACK_START, cara.getUUID());
        assertTrue(rows().get(0).startsWith("Cara"));
        assertTrue(rows().indexOf("⌖  Mine") > 1);
    }

    @Test
    void disconnectClearsSnapshotTrackerToastsAndPreviews() {
        ServerPlayer dan = game.join("Dan"), eve = game.join("Eve");
        groupOf("Wolves", steve, dan, eve);
        game.leave(eve);
        game.move(dan, Level.OVERWORLD, 100, 64, 0);
        game.give(steve, Items.COMPASS, 1);
        act(steve, Act.TRACK_START, dan.getUUID());
        SyncS2C.MemberDto offline = ClientState.member(eve.getUUID());
        // The preview entity for an offline member is cached: a second call returns the same
        // instance.
        LivingEntity preview = PlayerPreview.entityFor(offline);
        assertSame(preview, PlayerPreview.entityFor(offline));
        assertTrue(ClientState.tracker.active() && game.frame().contains("Tracking Dan."));
        game.press("key.evravo_groups.open");
        // Moving the launcher to Dan disconnects Steve's client. Afterwards the snapshot, tracker
        // and toast are gone, and the preview cache builds a new entity.
        game.attach(dan);
        assertNull(sync());
        assertFalse(ClientState.tracker.active() || game.frame().contains("Tracking Dan."));
        assertNotSame(preview, PlayerPreview.entityFor(offline));
    }

    private List<String> rows() {
        return game.frame().lines().toList();
    }
}
