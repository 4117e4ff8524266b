/*
 * Covers the group lifecycle and its management actions through a mix of direct act() calls and
 * clicks in Steve's menu. Outcomes are checked through notification keys, synced snapshots,
 * rendered frame text and the stored Group. Topics are creation and names, invites and the member
 * cap, leaving and disbanding, kicks, built-in and custom roles with their permission bits,
 * renaming, privacy bits, SOS cooldown, points, announcements, the event log and last-seen
 * tracking.
 */
package com.evravo.groups.service;

import static com.evravo.groups.net.GroupActionC2S.NONE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evravo.groups.GameTest;
import com.evravo.groups.data.Group;
import com.evravo.groups.data.GroupData;
import com.evravo.groups.data.Perm;
import com.evravo.groups.data.Role;
import com.evravo.groups.net.Act;
import com.evravo.groups.net.SyncS2C;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class GroupServiceTest extends GameTest {
    private static final String OPEN = "key.evravo_groups.open";

    @Test
    void createFromTheMenuMakesTheCreatorLeader() {
        game.press("key.evravo_groups.open");
        game.type("Group name", "Wolves");
        game.click("Create");
        assertTrue(sync().inGroup());
        assertEquals("Wolves", sync().groupName());
        assertEquals(Role.LEADER.ordinal(), sync().myRole());
        assertTrue(game.frame().contains("Group Wolves created."));
    }

    @Test
    void createRefusesBadAndTakenNames() {
        ServerPlayer alex = game.join("Alex");
        // Both the padded " ab " here and the plain "ab" in the rename test are refused, so
        // two-letter names are too short.
        act(steve, Act.CREATE, " ab ");
        assertEquals("msg.bad_name", lastNote(steve));
        act(steve, Act.CREATE, "Wolves");
        // "WOLVES" clashes with "Wolves", so names are unique regardless of case.
        act(alex, Act.CREATE, "WOLVES");
        assertEquals("msg.name_taken", lastNote(alex));
        assertFalse(syncOf(alex).inGroup());
        act(steve, Act.CREATE, "Bears");
        assertEquals("msg.already_in_group", lastNote(steve));
    }

    @Test
    void inviteIsDeclinedOrAcceptedInTheMenuCappedAtTwelveAndExpires() {
        ServerPlayer alex = game.join("Alex"), late = game.join("Late"), bob = game.join("Bob");
        act(alex, Act.CREATE, "Wolves");
        act(alex, Act.INVITE, "Steve");
        game.press(OPEN);
        assertTrue(game.frame().contains("from Alex"));
        game.click("Decline");
        assertTrue(sync().invites().isEmpty());
        act(alex, Act.INVITE, "Steve");
        game.tick(1);
        game.click("Accept");
        assertEquals("Wolves", sync().groupName());
        // Late is invited while Wolves has two members. The loop below adds P2 to P11, ten more,
        // bringing the group to twelve, so both accepting and sending a further invite hit
        // group_full.
        act(alex, Act.INVITE, "Late");
        for (int i = 2; i < 12; i++) {
            ServerPlayer p = game.join("P" + i);
            act(alex, Act.INVITE, p.getScoreboardName());
            act(p, Act.ACCEPT_INVITE, group(alex).id);
        }
        act(late, Act.ACCEPT_INVITE, group(alex).id);
        assertEquals("msg.group_full", lastNote(late));
        act(alex, Act.INVITE, "Late");
        assertEquals("msg.group_full", lastNote(alex));
        act(bob, Act.CREATE, "Bears");
        act(bob, Act.INVITE, "Late");
        // The Wolves invite is still held even though that group is full, so Late now holds two
        // invites.
        assertEquals(2, syncOf(late).invites().size());
        game.closeScreen();
        // 6001 ticks, just over five minutes at twenty ticks a second, outlast the invite
        // lifetime; the expired invite is refused and every invite is dropped from the snapshot.
        game.tick(6001);
        act(late, Act.ACCEPT_INVITE, group(bob).id);
        assertEquals("msg.invite_expired", lastNote(late));
        assertTrue(syncOf(late).invites().isEmpty());
    }

    @Test
    void leaveHandsLeadershipToAnOfficerElseAMemberAndTheLeaderDisbands() {
        ServerPlayer alex = game.join("Alex"), bob = game.join("Bob"), carl = game.join("Carl");
        groupOf("Wolves", steve, alex, bob);
        // Bob becomes an officer. When the leader leaves, Bob takes over even though Alex joined
        // first; once Bob leaves, Alex, a plain member, inherits the lead.
        act(steve, Act.SET_ROLE, bob.getUUID(), "", Role.OFFICER.ordinal());
        game.press(OPEN);
        game.click("Leave");
        assertFalse(sync().inGroup());
        assertEquals(bob.getUUID(), group(alex).leader());
        act(bob, Act.LEAVE, "");
        assertEquals(alex.getUUID(), group(alex).leader());
        act(alex, Act.LEAVE, "");
        // When the last member leaves, the group is removed and its name becomes free again.
        assertFalse(GroupData.get(game.server()).nameTaken("Wolves"));
        groupOf("Bears", steve, carl);
        // A plain member cannot disband; the leader's Disband click removes the group and notifies
        // Carl.
        act(carl, Act.DISBAND, "");
        assertEquals("msg.no_permission", lastNote(carl));
        game.tick(1);
        game.click("Disband");
        assertNull(group(carl));
        assertEquals("msg.disbanded", lastNote(carl));
        assertFalse(sync().inGroup());
    }

    @Test
    void officersKickMembersButOnlyTheLeaderKicksOfficers() {
        ServerPlayer alex = game.join("Alex"), bob = game.join("Bob"), carl = game.join("Carl");
        groupOf("Wolves", steve, alex, bob, carl);
        act(steve, Act.SET_ROLE, alex.getUUID(), "", Role.OFFICER.ordinal());
        act(steve, Act.SET_ROLE, bob.getUUID(), "", Role.OFFICER.ordinal());
        // Officer Alex may not kick fellow officer Bob or the leader, but may kick plain member
        // Carl.
        act(alex, Act.KICK, bob.getUUID());
        assertEquals("msg.no_permission", lastNote(alex));
        act(alex, Act.KICK, steve.getUUID());
        assertEquals("msg.no_permission", lastNote(alex));
        act(alex, Act.KICK, carl.getUUID());
        assertEquals("msg.kicked", lastNote(carl));
        game.press(OPEN);
        game.click("Bob");
        game.click("Kick");
        // The leader's menu kick removes officer Bob, and the remaining members keep their join
        // order.
        assertEquals(List.of(steve.getUUID(), alex.getUUID()), group(steve).members.stream().map(Group.Member::id).toList());
        assertFalse(syncOf(bob).inGroup());
    }

    @Test
    void leaderSetsRolesAndTransfersLeadershipInTheMenu() {
        ServerPlayer alex = game.join("Alex"), bob = game.join("Bob");
        groupOf("Wolves", steve, alex, bob);
        game.press(OPEN);
        game.click("Alex");
        game.click("Make officer");
        assertEquals(Role.OFFICER, group(steve).roleOf(alex.getUUID()));
        act(alex, Act.SET_ROLE, bob.getUUID(), "", Role.OFFICER.ordinal());
        assertEquals("msg.no_permission", lastNote(alex));
        // Even the leader cannot hand out LEADER through SET_ROLE; only Transfer leadership moves
        // it, which leaves the old leader as an officer.
        act(steve, Act.SET_ROLE, bob.getUUID(), "", Role.LEADER.ordinal());
        assertEquals("msg.no_permission", lastNote(steve));
        game.click("Make member");
        assertEquals(Role.MEMBER, group(steve).roleOf(alex.getUUID()));
        game.click("Transfer leadership");
        assertEquals(alex.getUUID(), group(steve).leader());
        assertEquals(Role.OFFICER.ordinal(), sync().myRole());
    }

    @Test
    void leaderTogglesOfficerMemberAndCustomRolePermissionsInTheMenu() {
        ServerPlayer alex = game.join("Alex"), bob = game.join("Bob");
        groupOf("Wolves", steve, alex);
        // Creates the custom role Scout with no permissions, as one later toggle leaves it holding
        // only the KICK bit.
        act(steve, Act.CUSTOM_ROLE_SAVE, NONE, "Scout\n0\n\n0", 0);
        game.press(OPEN);
        game.click("Roles");
        // The Roles page starts on Officer, so this click turns officer invites off; the following
        // clicks switch to Member and to Scout before toggling.
        game.click("Invite players: On");
        game.click("Member");
        game.click("Invite players: Off");
        game.click("Scout");
        game.click("Kick members: Off");
        Group g = group(steve);
        assertEquals(Perm.all() & ~Perm.INVITE.bit(), g.officerPerms);
        assertEquals(Group.DEFAULT_MEMBER | Perm.INVITE.bit(), g.memberPerms);
        assertEquals(Perm.KICK.bit(), g.customRoles.get(0).permissions());
        act(alex, Act.INVITE, "Bob");
        assertEquals(1, syncOf(bob).invites().size());
        // SET_PERM packs the role id above the low 8 bits and the permission ordinal into them;
        // here that is MEMBER's ordinal shifted by 8, combined with KICK's ordinal. Alex is not
        // the leader, so the change is refused.
        act(alex, Act.SET_PERM, NONE, "1", Role.MEMBER.ordinal() << 8 | Perm.KICK.ordinal());
        assertEquals("msg.no_permission", lastNote(alex));
        // Custom roles are addressed by ids from Group.CUSTOM_ROLE_OFFSET upward; this id draws a
        // refusal even from the leader.
        act(steve, Act.SET_PERM, NONE, "1", (Group.CUSTOM_ROLE_OFFSET + 1) << 8);
        assertEquals("msg.no_permission", lastNote(steve));
    }

    @Test
    void leaderRenamesInTheMenu() {
        ServerPlayer alex = game.join("Alex"), bob = game.join("Bob");
        groupOf("Wolves", steve, alex);
        act(bob, Act.CREATE, "Lions");
        game.press(OPEN);
        game.click("Settings");
        game.type("New group name", "ab");
        game.click("Rename");
        assertEquals("msg.bad_name", lastNote(steve));
        // "lions" is taken by Bob's group regardless of case, but "WOLVES" is accepted because it
        // differs from the group's own name only in case.
        game.type("New group name", "lions");
        game.click("Rename");
        assertEquals("msg.name_taken", lastNote(steve));
        game.type("New group name", "WOLVES");
        game.click("Rename");
        assertEquals("WOLVES", sync().groupName());
        game.type("New group name", "Bears");
        game.click("Rename");
        assertEquals("Bears", syncOf(alex).groupName());
        act(alex, Act.RENAME, "Foxes");
        assertEquals("msg.no_permission", lastNote(alex));
    }

    @Test
    void privacyBitsFromTheMenuHideCoordinates() {
        ServerPlayer alex = game.join("Alex");
        groupOf("Wolves", steve, alex);
        game.press(OPEN);
        game.click("Settings");
        game.click("Share coordinates: On");
        game.click("Allow tracking: On");
        assertEquals(2, sync().privacy());
        game.tick(10);
        // Steve's clicks turned off his own coordinate sharing and tracking, so Alex loses Steve's
        // coordinates while Steve still sees Alex's.
        assertFalse(member(syncOf(alex), "Steve").coords());
        assertTrue(member(syncOf(steve), "Alex").coords());
        // 13 (binary 1101) is stored as 5 (0101): the bit worth 8 is dropped. The bits worth 1, 2
        // and 4 stay, as the value 3 in other tests also survives.
        act(alex, Act.PRIVACY, NONE, "", 13);
        assertEquals(5, syncOf(alex).privacy());
    }

    @Test
    void sosKeyReachesOnlineMembersThenCoolsDownFor90Seconds() {
        ServerPlayer alex = game.join("Alex"), bob = game.join("Bob");
        groupOf("Wolves", steve, alex, bob);
        // Bob is offline, so the SOS must not add to his notes.
        game.leave(bob);
        int bobNotes = notes(bob).size();
        game.press("key.evravo_groups.sos");
        assertEquals("msg.sos", lastNote(alex));
        assertEquals(bobNotes, notes(bob).size());
        assertTrue(game.frame().contains("SOS! Steve needs help in overworld\nat 0, 64, 0."));
        game.press("key.evravo_groups.sos");
        assertEquals("msg.sos_cooldown", lastNote(steve));
        // SOS is still cooling down after 1790 ticks; after 1800 ticks, ninety seconds at twenty
        // ticks each, it goes through again.
        game.tick(1790);
        game.press("key.evravo_groups.sos");
        assertEquals("msg.sos_cooldown", lastNote(steve));
        game.tick(10);
        game.press("key.evravo_groups.sos");
        assertEquals("msg.sos", lastNote(steve));
    }

    @Test
    void pointsAreAddedPickedAsWaypointAndDeletedInTheMenu() {
        ServerPlayer alex = game.join("Alex");
        groupOf("Wolves", steve, alex);
        game.press(OPEN);
        game.click("Points");
        game.type("Point name", "Mine");
        game.click("Add point");
        SyncS2C.PointDto mine = sync().points().get(0);
        // The new point takes Steve's y of 64 and category 1.
        assertEquals(List.of("Mine", 1, 64), List.of(mine.name(), mine.category(), mine.y()));
        game.click("Waypoint: Off");
        assertTrue(game.frame().contains("⌖  Mine"));
        act(alex, Act.POINT_ADD, NONE, "Cave", 1);
        assertEquals("msg.no_permission", lastNote(alex));
        act(alex, Act.POINT_DELETE, mine.id());
        assertEquals("msg.no_permission", lastNote(alex));
        // "MINE" duplicates "Mine" regardless of case. Category 0 is refused with base_use_beacon,
        // so base points are not created through POINT_ADD.
        act(steve, Act.POINT_ADD, NONE, "MINE", 2);
        assertEquals("msg.point_exists", lastNote(steve));
        act(steve, Act.POINT_ADD, NONE, "Home", 0);
        assertEquals("msg.base_use_beacon", lastNote(steve));
        game.click("Delete point");
        assertTrue(sync().points().isEmpty());
        assertFalse(game.frame().contains("⌖"));
    }

    @Test
    void customRoleIsSavedAssignedAndDeletedInTheMenu() {
        ServerPlayer alex = game.join("Alex"), bob = game.join("Bob");
        groupOf("Wolves", steve, alex);
        game.press(OPEN);
        game.click("Roles");
        game.click("New role");
        game.type("Role name", "Scout");
        // The icon button cycles like the others; clicking it from "none" yields "★".
        game.click("Icon: none");
        game.click("Invite players: Off");
        game.click("Save role");
        SyncS2C.RoleDto scout = sync().customRoles().get(0);
        assertEquals(List.of("Scout", "★", Perm.INVITE.bit()), List.of(scout.name(), scout.icon(), scout.permissions()));
        game.click("Members");
        game.click("Alex");
        game.click("Assign role: Scout");
        assertEquals(scout.id(), group(steve).roleIdOf(alex.getUUID()));
        // Once Alex holds Scout's invite bit, inviting works even though Alex is not an officer.
        act(alex, Act.INVITE, "Bob");
        assertEquals("msg.invite_sent", lastNote(alex));
        game.click("Roles");
        game.click("Scout");
        game.click("Delete role");
        assertTrue(sync().customRoles().isEmpty());
        // Deleting the role drops its holders back to the MEMBER ordinal.
        assertEquals(Role.MEMBER.ordinal(), group(steve).roleIdOf(alex.getUUID()));
    }

    @Test
    void announcementOf1To120CharsReachesTheGroup() {
        ServerPlayer alex = game.join("Alex");
        groupOf("Wolves", steve, alex);
        game.press(OPEN);
        game.click("Settings");
        game.click("Announce");
        // With the field empty, Announce is refused; the limits below accept 120 characters and
        // refuse 121.
        assertEquals("msg.announcement_bad_length", lastNote(steve));
        game.type("Announcement", "Meet at spawn");
        game.click("Announce");
        assertEquals("msg.group_announcement", lastNote(alex));
        assertTrue(game.frame().contains("Announcement from Steve: Meet at\nspawn"));
        act(steve, Act.GROUP_ANNOUNCEMENT, "x".repeat(121));
        assertEquals("msg.announcement_bad_length", lastNote(steve));
        act(steve, Act.GROUP_ANNOUNCEMENT, "x".repeat(120));
        assertEquals("msg.group_announcement", lastNote(steve));
        act(alex, Act.GROUP_ANNOUNCEMENT, "hi");
        assertEquals("msg.no_permission", lastNote(alex));
    }

    @Test
    void eventLogKeepsTheNewest60First() {
        act(steve, Act.CREATE, "Wolves");
        // The log receives the create event, 65 announcements and a rename. Only 60 are kept,
        // newest first: the rename is at index 0 and n64 at index 1, so index 59 holds n6, while
        // n0 to n5 and the create event fall off.
        for (int i = 0; i < 65; i++) act(steve, Act.GROUP_ANNOUNCEMENT, "n" + i);
        act(steve, Act.RENAME, "Bears");
        assertEquals(60, group(steve).events.size());
        assertEquals("group_renamed", sync().events().get(0).type());
        assertEquals("n6", sync().events().get(59).detail());
        game.press(OPEN);
        game.click("Log");
        assertTrue(game.frame().contains("Group renamed  Steve  Wolves → Bears"));
    }

    @Test
    void leavingRecordsLastSeenAndRejoiningRefreshesTheName() {
        ServerPlayer alex = game.join("Alex");
        groupOf("Wolves", steve, alex);
        long before = System.currentTimeMillis();
        game.leave(alex);
        assertTrue(member(sync(), "Alex").lastSeenMillis() >= before);
        game.press(OPEN);
        assertTrue(game.frame().contains("Alex  Member  Seen "));
        // The stored name is changed to Alexander; rejoining puts the player's current name back.
        group(steve).rename(alex.getUUID(), "Alexander");
        game.join("Alex");
        assertEquals("Alex", group(steve).find(alex.getUUID()).name());
        assertTrue(member(sync(), "Alex").online());
    }

    /**
     * Looks a member up by display name and throws if no member has it.
     */
    private static SyncS2C.MemberDto member(SyncS2C s, String name) {
        return s.members().stream().filter(m -> m.name().equals(name)).findFirst().orElseThrow();
    }
}
