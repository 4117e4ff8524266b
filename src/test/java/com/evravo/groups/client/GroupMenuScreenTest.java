/*
 * Drives the group menu through key presses and clicks, then checks what each tab shows, how
 * member rows sort and filter, how the log pages, and which controls the viewer's role allows.
 * Opening the menu subscribes the viewer on the server and closing it unsubscribes them. Other
 * members' items are visible only while that subscription lasts. Every check reads the rendered
 * frame as text.
 */
package com.evravo.groups.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evravo.groups.GameTest;
import com.evravo.groups.data.Perm;
import com.evravo.groups.data.Role;
import com.evravo.groups.net.Act;
import com.evravo.groups.net.GroupActionC2S;
import com.evravo.groups.service.GroupService;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class GroupMenuScreenTest extends GameTest {
    private static final String OPEN = "key.evravo_groups.open";

    @Test
    void everyTabOpensAndItemsArriveOnlyWhileTheMenuIsOpen() {
        ServerPlayer alex = game.join("Alex");
        groupOf("Wolves", steve, alex);
        game.give(alex, Items.CLOCK, 3);
        // Alex holds three clocks, yet they are hidden until the menu opens.
        assertFalse(ClientState.member(alex.getUUID()).itemsVisible());
        // A fresh install opens the menu with G.
        game.pressKey(InputConstants.KEY_G);
        assertTrue(GroupService.isSubscribed(steve.getUUID()));
        // Each pair is a button label and text that must appear after clicking it. The last pair
        // clicks Alex's row, which is reachable from the Members tab just before it, and expects
        // the clocks sent during the subscription.
        String[][] tabs = {{"Points", "No points yet."}, {"Base", "No base yet."}, {"Tasks", "No tasks yet."},
                {"Roles", "Permissions: Officer"}, {"Alliances", "No alliances."}, {"Log", "Group created"},
                {"Settings", "This client"}, {"Members", "Sort: "}, {"Alex", "Clock ×3"}};
        for (String[] tab : tabs) {
            game.click(tab[0]);
            assertTrue(game.frame().contains(tab[1]), tab[0]);
        }
        game.closeScreen();
        assertFalse(GroupService.isSubscribed(steve.getUUID()));
        assertFalse(ClientState.member(alex.getUUID()).itemsVisible());
    }

    @Test
    void sortDirectionAndOnlineFilterReorderTheRows() {
        ServerPlayer alex = game.join("Alex"), bob = game.join("Bob");
        groupOf("Wolves", steve, alex, bob);
        game.leave(bob);
        game.press(OPEN);
        assertOrder("Alex  Member", "Bob  Member", "Steve  Leader");
        game.click("Ascending");
        assertOrder("Steve  Leader", "Bob  Member", "Alex  Member");
        game.click("Sort: Name");
        game.click("Descending");
        assertOrder("Steve  Leader", "Alex  Member", "Bob  Member");
        // Bob left at the start, so the online filter drops his row.
        game.click("Online only: Off");
        assertFalse(game.frame().contains("Bob  Member"));
    }

    @Test
    void logPagesWithPrevAndNext() {
        act(steve, Act.CREATE, "Wolves");
        // Thirty renames plus the creation entry span two pages. Page 1 holds the newest entries,
        // so "Group created" appears only on page 2.
        for (int i = 0; i < 30; i++) act(steve, Act.RENAME, "Name" + i);
        game.press(OPEN);
        game.click("Log");
        String first = game.frame();
        assertTrue(first.contains("Page 1/2") && !first.contains("Group created"));
        // Clicking a label that is not drawn throws IllegalStateException, which shows that Prev
        // is hidden on the first page.
        assertThrows(IllegalStateException.class, () -> game.click("Prev"));
        game.click("Next");
        String second = game.frame();
        assertTrue(second.contains("Page 2/2") && second.contains("Group created"));
        assertThrows(IllegalStateException.class, () -> game.click("Next"));
        game.click("Prev");
        assertTrue(game.frame().contains("Page 1/2"));
    }

    @Test
    void controlsFollowTheViewersRoleAndPermissions() {
        ServerPlayer alex = game.join("Alex"), bob = game.join("Bob");
        // Alex leads and Steve is a plain member, so the menu renders the member's view without
        // leader controls.
        groupOf("Wolves", alex, steve, bob);
        game.press(OPEN);
        game.click("Bob");
        String members = game.frame();
        assertFalse(members.contains("Kick") || members.contains("Disband") || members.contains("Make officer"));
        game.click("Settings");
        assertFalse(game.frame().contains("Rename") || game.frame().contains("Announce"));
        game.click("Roles");
        assertTrue(game.frame().contains("Only the leader changes roles."));
        // The value packs the role id above the low eight bits and the permission index in them:
        // the member ordinal 2 shifted left by 8 is 512, and KICK's ordinal is added to it.
        act(alex, Act.SET_PERM, GroupActionC2S.NONE, "1", Role.MEMBER.ordinal() << 8 | Perm.KICK.ordinal());
        game.click("Members");
        assertTrue(game.frame().contains("Kick"));
        game.click("Alex");
        // Even with the kick permission, no Kick control is shown on the leader's row.
        assertFalse(game.frame().contains("Kick"));
    }

    /**
     * Compares the first occurrence of each adjacent pair of rows; a row that is missing has index
     * -1 and fails the check.
     */
    private void assertOrder(String... rows) {
        String frame = game.frame();
        for (int i = 1; i < rows.length; i++) {
            assertTrue(frame.indexOf(rows[i - 1]) >= 0 && frame.indexOf(rows[i - 1]) < frame.indexOf(rows[i]), frame);
        }
    }
}
