/*
 * Checks player tracking. The first test starts it from the group menu and follows the client's
 * tracker state and the compass line on screen until it is stopped. The second drives TRACK_START
 * directly. It checks the two refusals, a missing compass and the target's privacy value, and then
 * each way an active track ends, through a helper that asserts the ending note and a cleared
 * tracking id.
 */
package com.evravo.groups.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evravo.groups.GameTest;
import com.evravo.groups.client.ClientState;
import com.evravo.groups.net.Act;
import com.evravo.groups.net.GroupActionC2S;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class TrackerServiceTest extends GameTest {
    @Test
    void trackFromTheMenuUpdatesTheCompassStripUntilStopped() {
        ServerPlayer alex = game.join("Alex");
        groupOf("Wolves", steve, alex);
        game.give(steve, Items.COMPASS, 1);
        // Alex starts 40 blocks along +x, which is east in Minecraft.
        game.move(alex, Level.OVERWORLD, 40.5, 64, 0.5);
        game.press("key.evravo_groups.open");
        game.click("Alex");
        game.click("Track");
        assertEquals(alex.getUUID(), ClientState.tracker.target());
        game.move(alex, Level.OVERWORLD, 80.5, 64, 0.5);
        game.tick(10);
        // Alex stands at x 80.5, but the tracker holds a whole-block 80.
        assertEquals(80, ClientState.tracker.x());
        // Moving Alex to +x makes the strip read east.
        assertTrue(game.frame().contains("Alex  80 blocks · E"));
        game.click("Stop tracking");
        assertFalse(ClientState.tracker.active());
        assertEquals("msg.track_stopped", lastNote(steve));
    }

    /** Starts Bob tracking Cid, makes the change, and checks the tracker ends with that note. */
    private void ends(ServerPlayer bob, ServerPlayer cid, Runnable change, String note) {
        // Each case starts a fresh track and expects it to be accepted, so the target must be
        // trackable when this runs.
        act(bob, Act.TRACK_START, cid.getUUID());
        assertEquals("msg.track_started", lastNote(bob));
        change.run();
        game.tick(10);
        assertEquals(note, lastNote(bob));
        // After ticking 10 times, the tracking id must be back to NONE, not merely noted.
        assertEquals(GroupActionC2S.NONE, syncOf(bob).tracking());
    }

    @Test
    void trackingNeedsCompassAndConsentAndEndsWhenLostOfflineOrReached() {
        ServerPlayer bob = game.join("Bob");
        ServerPlayer cid = game.join("Cid");
        groupOf("Bears", bob, cid);
        game.move(cid, Level.OVERWORLD, 100, 64, 0);
        act(bob, Act.TRACK_START, cid.getUUID());
        assertEquals("msg.need_compass", lastNote(bob));
        game.give(bob, Items.COMPASS, 1);
        // With privacy value 3, a request is denied even though Bob now holds a compass. Value 7,
        // set next, lets tracking start.
        act(cid, Act.PRIVACY, GroupActionC2S.NONE, "", 3);
        act(bob, Act.TRACK_START, cid.getUUID());
        assertEquals("msg.track_denied", lastNote(bob));
        act(cid, Act.PRIVACY, GroupActionC2S.NONE, "", 7);
        // Lowering privacy mid-track ends it as lost, the same note as leaving the group below.
        ends(bob, cid, () -> act(cid, Act.PRIVACY, GroupActionC2S.NONE, "", 3), "msg.track_lost");
        act(cid, Act.PRIVACY, GroupActionC2S.NONE, "", 7);
        ends(bob, cid, () -> act(cid, Act.LEAVE, ""), "msg.track_lost");
        // Cid left the group in the step above, so Cid rejoins. The offline case then differs from
        // the others only in going offline.
        act(bob, Act.INVITE, "Cid");
        act(cid, Act.ACCEPT_INVITE, group(bob).id);
        ends(bob, cid, () -> game.leave(cid), "msg.target_offline");
        // Rejoining makes a new player object, so the old cid reference is not used again.
        ServerPlayer back = game.join("Cid");
        game.move(bob, Level.OVERWORLD, 20.5, 64, 0.5);
        // Tracking starts with Bob at x 20.5, and only the move to x 4.5 must end it as reached.
        ends(bob, back, () -> game.move(bob, Level.OVERWORLD, 4.5, 64, 0.5), "msg.track_reached");
    }
}
