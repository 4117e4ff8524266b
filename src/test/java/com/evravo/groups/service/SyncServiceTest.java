/*
 * Checks when group snapshots are sent and what they hide, and how role nameplates on the server
 * scoreboard follow membership. Snapshots arrive every ten ticks and right after an action, and
 * they carry items only while the menu is open or after SUBSCRIBE. Member permissions and privacy
 * bits remove coordinates, vitals, stats, the log and items from what others receive. The last
 * test follows scoreboard teams and prefixes through role changes, leaving, logging out and being
 * kicked while offline.
 */
package com.evravo.groups.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evravo.groups.GameTest;
import com.evravo.groups.data.Perm;
import com.evravo.groups.data.Role;
import com.evravo.groups.net.Act;
import com.evravo.groups.net.GroupActionC2S;
import com.evravo.groups.net.SyncS2C;

import java.util.List;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

import org.junit.jupiter.api.Test;

class SyncServiceTest extends GameTest {
    /**
     * Looks a member up by UUID and throws if that player is absent.
     */
    private static SyncS2C.MemberDto member(SyncS2C s, ServerPlayer p) {
        return s.members().stream().filter(m -> m.id().equals(p.getUUID())).findFirst().orElseThrow();
    }

    @Test
    void snapshotsComeEveryTenTicksAndAfterActionsWithItemsWhileTheMenuIsOpen() {
        ServerPlayer alex = game.join("Alex");
        groupOf("Wolves", steve, alex);
        game.give(alex, Items.COMPASS, 1);
        game.press("key.evravo_groups.open");
        game.move(alex, Level.OVERWORLD, 40.5, 64, 0.5);
        // The move is not visible until the next ten-tick snapshot, which floors x 40.5 to 40.
        assertEquals(0, member(sync(), alex).x());
        game.tick(10);
        assertEquals(40, member(sync(), alex).x());
        assertTrue(game.frame().contains("Compass ×1"));
        act(alex, Act.PRIVACY, GroupActionC2S.NONE, "", 3);
        // The action alone, with no tick, already delivers Alex a new snapshot.
        assertEquals(3, syncOf(alex).privacy());
        game.closeScreen();
        game.tick(10);
        // With the menu closed, the next snapshot stops carrying items.
        assertFalse(member(sync(), alex).itemsVisible());
    }

    @Test
    void snapshotsHideWhatPermissionsAndPrivacyDoNotAllow() {
        ServerPlayer alex = game.join("Alex");
        groupOf("Wolves", steve, alex);
        for (Perm perm : List.of(Perm.VIEW_COORDS, Perm.VIEW_VITALS, Perm.VIEW_STATS, Perm.VIEW_LOG)) {
            // A "0" value clears each view permission for the MEMBER role, using the same
            // role-and-ordinal packing as in the group tests.
            act(steve, Act.SET_PERM, GroupActionC2S.NONE, "0", Role.MEMBER.ordinal() << 8 | perm.ordinal());
        }
        SyncS2C.MemberDto leader = member(syncOf(alex), steve);
        // Alex loses the leader's coordinates, vitals (maxHp 0), stats and the event log, but
        // still sees all of these for himself.
        assertFalse(leader.coords() || leader.maxHp() > 0 || leader.stats().visible());
        assertTrue(syncOf(alex).events().isEmpty());
        SyncS2C.MemberDto self = member(syncOf(alex), alex);
        assertTrue(self.coords() && self.maxHp() > 0 && self.stats().visible());
        act(steve, Act.SUBSCRIBE, GroupActionC2S.NONE, "", 1);
        assertTrue(member(syncOf(steve), alex).itemsVisible());
        // Privacy value 4 hides both Alex's coordinates and his items, even while Steve is
        // subscribed.
        act(alex, Act.PRIVACY, GroupActionC2S.NONE, "", 4);
        act(steve, Act.SUBSCRIBE, GroupActionC2S.NONE, "", 1);
        SyncS2C.MemberDto hidden = member(syncOf(steve), alex);
        assertFalse(hidden.coords() || hidden.itemsVisible());
    }

    @Test
    void roleNameplatesCarryTheIconAndColourAndGoOnLeave() {
        ServerPlayer alex = game.join("Alex"), cara = game.join("Cara");
        groupOf("Wolves", steve, alex, cara);
        Scoreboard board = game.server().getScoreboard();
        MutableComponent prefix = (MutableComponent) board.getPlayersTeam("Steve").getPlayerPrefix();
        // Only ranked players get a team: the leader's prefix is "★ " in the checked colour, while
        // plain member Alex has none until promoted.
        assertEquals("★ ", prefix.getString());
        assertEquals(0xD0B66A, prefix.getStyle().color().value());
        assertNull(board.getPlayersTeam("Alex"));
        act(steve, Act.SET_ROLE, alex.getUUID(), "", Role.OFFICER.ordinal());
        assertEquals("◆ ", board.getPlayersTeam("Alex").getPlayerPrefix().getString());
        act(alex, Act.LEAVE, "");
        // Leaving removes both the team and any custom name.
        assertNull(board.getPlayersTeam("Alex"));
        assertNull(alex.getCustomName());
        act(steve, Act.SET_ROLE, cara.getUUID(), "", Role.OFFICER.ordinal());
        game.leave(cara);
        // An officer's team is removed on logout, and kicking her while offline means she rejoins
        // with neither team nor name.
        assertNull(board.getPlayersTeam("Cara"));
        act(steve, Act.KICK, cara.getUUID());
        cara = game.join("Cara");
        assertNull(board.getPlayersTeam("Cara"));
        assertNull(cara.getCustomName());
    }
}
