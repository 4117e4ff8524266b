/*
 * Unit checks of Group's permission lookup and custom-role storage, run without a game. Built-in
 * roles use ids below CUSTOM_ROLE_OFFSET, and the n-th custom role has the offset plus n. The
 * group helper makes a group led by A, then adds B, C and D in that order with the given role ids.
 */
package com.evravo.groups.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class GroupTest {
    private static final int CUSTOM = Group.CUSTOM_ROLE_OFFSET;
    private static final UUID A = new UUID(0, 1), B = new UUID(0, 2), C = new UUID(0, 3), D = new UUID(0, 4);

    private static Group group(int... roles) {
        Group g = Group.create("Wolves", A, "A");
        UUID[] ids = {B, C, D};
        for (int i = 0; i < roles.length; i++) g.members.add(new Group.Member(ids[i], "P" + i, roles[i]));
        return g;
    }

    private static Group.CustomRole role(String name, int perms) {
        return new Group.CustomRole(name, 0, "", perms);
    }

    @Test
    void permissionMasksFollowTheRole() {
        // B is an officer, C holds custom role 0, and D holds custom role 1, which is never saved.
        // Saving with the built-in member id adds a new role.
        Group g = group(Role.OFFICER.ordinal(), CUSTOM, CUSTOM + 1);
        g.officerPerms = Perm.INVITE.bit();
        g.saveCustomRole(Role.MEMBER.ordinal(), role("Scout", Perm.KICK.bit()));
        g.members.add(new Group.Member(new UUID(0, 5), "M", Role.MEMBER.ordinal()));
        assertEquals(Perm.all(), g.permsOf(A));
        assertEquals(Perm.INVITE.bit(), g.permsOf(B));
        assertEquals(Perm.KICK.bit(), g.permsOf(C));
        // D's unsaved custom id falls back to the member default, like a plain member. A player
        // outside the group gets 0.
        assertEquals(Group.DEFAULT_MEMBER, g.permsOf(D));
        assertEquals(Group.DEFAULT_MEMBER, g.permsOf(new UUID(0, 5)));
        assertEquals(0, g.permsOf(new UUID(0, 9)));
        assertTrue(g.can(C, Perm.KICK));
        assertFalse(g.can(D, Perm.KICK));
    }

    @Test
    void deletingACustomRoleShiftsLaterIdsAndMakesItsHoldersMembers() {
        Group g = group(CUSTOM, CUSTOM + 1, CUSTOM + 2);
        for (String name : List.of("Scout", "Guard", "Cook")) g.saveCustomRole(0, role(name, 0));
        // Deleting the middle role turns C into a member and moves D from offset plus 2 down to
        // offset plus 1, so it keeps "Cook".
        assertTrue(g.deleteCustomRole(CUSTOM + 1));
        assertEquals(List.of(CUSTOM, Role.MEMBER.ordinal(), CUSTOM + 1), List.of(g.roleIdOf(B), g.roleIdOf(C), g.roleIdOf(D)));
        assertEquals("Cook", g.customRole(CUSTOM + 1).name());
        // Only two roles remain, so offset plus 2 no longer exists, and built-in ids cannot be
        // deleted.
        assertFalse(g.deleteCustomRole(CUSTOM + 2));
        assertFalse(g.deleteCustomRole(Role.MEMBER.ordinal()));
        // Setting an id with no saved role leaves B's role unchanged.
        g.setRoleId(B, CUSTOM + 2);
        assertEquals(CUSTOM, g.roleIdOf(B));
    }

    @Test
    void saveCustomRoleChecksNameIconAndCount() {
        Group g = group();
        // Names that are blank after trimming or longer than 16 characters are refused, as is a
        // five-character icon. The accepted save trims the name, adds full alpha to the color and
        // turns -1 perms into Perm.all().
        assertEquals(-1, g.saveCustomRole(0, role("  ", 0)));
        assertEquals(-1, g.saveCustomRole(0, role("x".repeat(17), 0)));
        assertEquals(-1, g.saveCustomRole(0, new Group.CustomRole("Scout", 0, "★★★★★", 0)));
        assertEquals(CUSTOM, g.saveCustomRole(0, new Group.CustomRole(" Scout ", 0x123456, "★", -1)));
        assertEquals(new Group.CustomRole("Scout", 0xFF123456, "★", Perm.all()), g.customRoles.get(0));
        assertEquals(CUSTOM, g.saveCustomRole(CUSTOM, role("Guard", 0)));
        assertEquals("Guard", g.customRole(CUSTOM).name());
        // Saving to an unused custom id fails; only existing custom ids can be overwritten.
        assertEquals(-1, g.saveCustomRole(CUSTOM + 1, role("Cook", 0)));
        for (int i = 1; i < Group.MAX_CUSTOM_ROLES; i++) assertEquals(CUSTOM + i, g.saveCustomRole(0, role("R" + i, 0)));
        // The roles above fill the list to MAX_CUSTOM_ROLES, so one more is refused.
        assertEquals(-1, g.saveCustomRole(0, role("Late", 0)));
    }
}
