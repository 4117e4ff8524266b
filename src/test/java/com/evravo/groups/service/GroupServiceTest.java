package com.evravo.groups.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evravo.groups.GameTest;
import com.evravo.groups.data.Role;
import com.evravo.groups.net.Act;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class GroupServiceTest extends GameTest {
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
        act(steve, Act.CREATE, " ab ");
        assertEquals("msg.bad_name", lastNote(steve));
        act(steve, Act.CREATE, "Wolves");
        act(alex, Act.CREATE, "WOLVES");
        assertEquals("msg.name_taken", lastNote(alex));
        assertFalse(syncOf(alex).inGroup());
        act(steve, Act.CREATE, "Bears");
        assertEquals("msg.already_in_group", lastNote(steve));
    }
}
