/*
 * Drives alliance pacts between two groups through player actions, clicks in Steve's menu and
 * server ticks. Results are read from each player's synced snapshot, from the last notification
 * key and from the server's live AllianceData pacts list. The first test covers proposing from the
 * menu, declining, accepting, ending and expiry. The second covers who may propose, answer and end
 * a pact, and shows that an unanswered pact survives ticks.
 */
package com.evravo.groups.service;

import static com.evravo.groups.net.GroupActionC2S.NONE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evravo.groups.GameTest;
import com.evravo.groups.data.AllianceData;
import com.evravo.groups.net.Act;
import com.evravo.groups.net.SyncS2C;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class AllianceServiceTest extends GameTest {
    @Test
    void alliancesAreProposedAnsweredEndedAndExpireInTheMenu() {
        ServerPlayer alex = game.join("Alex");
        act(steve, Act.CREATE, "Wolves");
        act(alex, Act.CREATE, "Bears");
        game.press("key.evravo_groups.open");
        game.click("Alliances");
        // The lowercase "bears" still finds the Bears group, so partner names match regardless of
        // case.
        game.type("Partner group", "bears");
        game.type("Rules", "no pvp");
        game.type("Minutes", "30");
        game.click("Propose");
        // Seen from Alex's side, the offer is incoming and not yet active, and it carries the
        // typed minutes and rules.
        SyncS2C.AllianceDto offer = syncOf(alex).alliances().get(0);
        assertEquals(List.of("Wolves", true, false, 30, "no pvp"),
                List.of(offer.partnerName(), offer.incoming(), offer.active(), offer.durationMinutes(), offer.rules()));
        act(alex, Act.ALLIANCE_DECLINE, offer.id());
        assertTrue(syncOf(alex).alliances().isEmpty());
        // The partner name and the rules travel in one string, split at the newline; the number is
        // the duration in minutes.
        act(alex, Act.ALLIANCE_REQUEST, NONE, "Wolves\nshare farms", 60);
        game.tick(1);
        // Clicks act in Steve's menu, so this Accept answers Alex's request as leader of Wolves.
        game.click("Accept");
        assertTrue(syncOf(alex).alliances().get(0).active());
        assertEquals("msg.alliance_accepted_group", lastNote(alex));
        game.click("End alliance");
        assertTrue(syncOf(alex).alliances().isEmpty());
        assertEquals("msg.alliance_ended_group", lastNote(alex));
        act(alex, Act.ALLIANCE_REQUEST, NONE, "Wolves", 5);
        game.tick(1);
        game.click("Accept");
        // Swaps the live pact for a copy with status 1 (active, as the second test reads it) and a
        // timestamp one millisecond before now. The next tick removes it and notifies both groups.
        List<AllianceData.Pact> pacts = AllianceData.get(game.server()).pacts;
        AllianceData.Pact p = pacts.get(0);
        pacts.set(0, new AllianceData.Pact(p.id(), p.groupA(), p.groupB(), p.proposer(), 1, 5, System.currentTimeMillis() - 1, ""));
        game.tick(1);
        assertTrue(pacts.isEmpty());
        assertEquals("msg.alliance_expired", lastNote(alex));
        assertEquals("msg.alliance_expired", lastNote(steve));
        assertTrue(sync().alliances().isEmpty());
    }

    @Test
    void onlyGroupBsLeaderAnswersPairsBlockEitherWayAndPendingPactsNeverExpire() {
        ServerPlayer alex = game.join("Alex"), bob = game.join("Bob");
        act(steve, Act.CREATE, "Wolves");
        // Alex and Bob form Bears; Bob is not allowed to propose, so Alex is the one who can
        // answer.
        groupOf("Bears", alex, bob);
        act(bob, Act.ALLIANCE_REQUEST, NONE, "Wolves", 10);
        assertEquals("msg.alliance_leader_only", lastNote(bob));
        // "wolves" matches Steve's own group regardless of case, so proposing to it is refused as
        // an alliance with oneself.
        act(steve, Act.ALLIANCE_REQUEST, NONE, "wolves", 10);
        assertEquals("msg.alliance_self", lastNote(steve));
        act(steve, Act.ALLIANCE_REQUEST, NONE, "Lions", 10);
        assertEquals("msg.alliance_group_not_found", lastNote(steve));
        act(steve, Act.ALLIANCE_REQUEST, NONE, "Bears", 10);
        List<AllianceData.Pact> pacts = AllianceData.get(game.server()).pacts;
        UUID id = pacts.get(0).id();
        // Once Wolves has proposed to Bears, Bears cannot propose back, so a pair blocks further
        // proposals in either direction.
        act(alex, Act.ALLIANCE_REQUEST, NONE, "Wolves", 10);
        assertEquals("msg.alliance_exists", lastNote(alex));
        // The proposer and a non-leader member of the partner group both lack the right to accept.
        for (ServerPlayer p : List.of(steve, bob)) {
            act(p, Act.ALLIANCE_ACCEPT, id);
            assertEquals("msg.no_permission", lastNote(p));
        }
        act(alex, Act.ALLIANCE_END, id);
        assertEquals("msg.no_permission", lastNote(alex));
        // After twenty ticks the pact is still pending (status 0) and still stored.
        game.tick(20);
        assertEquals(List.of(0, 1), List.of(pacts.get(0).status(), pacts.size()));
        act(alex, Act.ALLIANCE_ACCEPT, id);
        assertEquals(1, pacts.get(0).status());
        // A pact that is already active cannot be accepted a second time.
        act(alex, Act.ALLIANCE_ACCEPT, id);
        assertEquals("msg.no_permission", lastNote(alex));
    }
}
