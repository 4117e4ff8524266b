/*
 * Stops the game and starts it again in the same run directory with Launcher.start, then checks
 * what comes back from saved state. Groups, member counts, stats, active alliances with their
 * rules, and privacy all persist, while the SOS cooldown does not. Item-task progress ignores
 * items online members held at the stop, and a trade open at the stop returns its offer to the
 * owner and leaves both players free to trade again.
 */
package com.evravo.groups.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evravo.groups.GameTest;
import com.evravo.groups.net.Act;
import com.evravo.groups.net.GroupActionC2S;
import com.evravo.groups.net.SyncS2C;

import host.Launcher;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class PersistenceTest extends GameTest {
    @Test
    void groupsStatsAndAlliancesSurviveARestart() {
        ServerPlayer alex = game.join("Alex");
        ServerPlayer bob = game.join("Bob");
        groupOf("Wolves", steve, alex);
        act(bob, Act.CREATE, "Bears");
        act(steve, Act.ALLIANCE_REQUEST, GroupActionC2S.NONE, "Bears\nno raids", 60);
        act(bob, Act.ALLIANCE_ACCEPT, syncOf(bob).alliances().get(0).id());
        act(alex, Act.PRIVACY, GroupActionC2S.NONE, "", 3);
        game.killMob(steve);
        game.press("key.evravo_groups.sos");
        game.stop();
        // After the restart game.local() is the new Steve; the earlier player objects belong to
        // the stopped game, so Alex is rejoined below.
        game = Launcher.start(runDir, "Steve");
        // SOS was pressed just before the stop, yet it works right after the restart, so the
        // cooldown is not saved.
        game.press("key.evravo_groups.sos");
        assertEquals("msg.sos", lastNote(game.local()));
        SyncS2C s = sync();
        assertEquals("Wolves", s.groupName());
        assertEquals(2, s.members().size());
        assertEquals(1, s.self().mobKills());
        SyncS2C.AllianceDto pact = s.alliances().get(0);
        assertTrue(pact.active());
        assertEquals("Bears", pact.partnerName());
        assertEquals("no raids", pact.rules());
        assertEquals(3, syncOf(game.join("Alex")).privacy());
    }

    @Test
    void itemTaskBaselinesLeaveOutWhatOnlineMembersCarryAtTheStop() {
        game.give(steve, Items.CLOCK, 2);
        act(steve, Act.CREATE, "Wolves");
        act(steve, Act.TASK_CREATE, GroupActionC2S.NONE, "Clocks\n\nminecraft:clock", 1 << 24 | 10);
        game.stop();
        game = Launcher.start(runDir, "Steve");
        game.give(game.local(), Items.CLOCK, 1);
        game.tick(10);
        // Steve held two clocks at the stop; after one more only 1 counts, so the carried items
        // were left out of the progress.
        assertEquals(1, sync().tasks().get(0).progress());
    }

    @Test
    void aTradeOpenAtTheStopGivesItsOfferBackAndLeavesNobodyBusy() {
        ServerPlayer alex = game.join("Alex");
        groupOf("Wolves", steve, alex);
        game.give(steve, Items.CLOCK, 1);
        act(alex, Act.TRADE_REQUEST, steve.getUUID());
        act(steve, Act.TRADE_ACCEPT, alex.getUUID());
        // Puts Steve's clock into the open trade before the stop; after the restart it is back in
        // inventory slot 0.
        game.clickSlot(steve, 81, true);
        game.stop();
        game = Launcher.start(runDir, "Steve");
        assertTrue(game.local().getInventory().getItem(0).is(Items.CLOCK));
        alex = game.join("Alex");
        act(alex, Act.TRADE_REQUEST, game.local().getUUID());
        assertEquals("msg.trade_sent", lastNote(alex));
    }
}
