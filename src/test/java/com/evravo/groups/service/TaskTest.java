/*
 * Checks group tasks from both ends. The first test fills in the client's task menu and checks the
 * synced task list and the drawn frame. The second sends TASK_CREATE actions directly to check how
 * item tasks are validated and how their progress follows a member's inventory. Every progress
 * read goes through the helper below, which ticks 10 times first so the server can recount before
 * the value is read.
 */
package com.evravo.groups.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evravo.groups.GameTest;
import com.evravo.groups.net.Act;
import com.evravo.groups.net.GroupActionC2S;
import com.evravo.groups.net.SyncS2C;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class TaskTest extends GameTest {
    @Test
    void tasksFromTheMenuAndAnItemTaskThatProgressesByItself() {
        act(steve, Act.CREATE, "Wolves");
        game.give(steve, Items.CLOCK, 2);
        game.press("key.evravo_groups.open");
        game.click("Tasks");
        game.type("Task title", "Wood");
        game.click("Create task");
        // The type button is labelled with the current type, and each click moves to the next one.
        // So Wood is made as General, Clocks as Collect, and Wall as the following type, which the
        // sync reports as 2.
        game.click("Type: General");
        game.type("Task title", "Clocks");
        game.type("Item id (minecraft:…)", "minecraft:clock");
        game.type("Amount", "3");
        game.click("Create task");
        game.click("Type: Collect");
        game.type("Task title", "Wall");
        game.type("Note", "north side");
        game.click("Create task");
        // Wall was created last but sits at index 0, so the synced list is newest first; once Wall
        // is deleted, index 0 is Clocks.
        SyncS2C.TaskDto wall = sync().tasks().get(0);
        assertEquals(2, wall.type());
        assertEquals("north side", wall.note());
        game.click("Mark done");
        assertTrue(sync().tasks().get(0).completed());
        game.click("Reopen");
        assertFalse(sync().tasks().get(0).completed());
        game.click("Delete task");
        // Only Wall is gone; Wood and Clocks remain.
        assertEquals(2, sync().tasks().size());
        // Steve already had 2 clocks when the task was made, so those count as its baseline. Only
        // these 3 new ones count, which gives progress 3 against the amount of 3.
        game.give(steve, Items.CLOCK, 3);
        game.tick(10);
        SyncS2C.TaskDto clocks = sync().tasks().get(0);
        assertEquals(3, clocks.progress());
        assertTrue(clocks.completed());
        assertTrue(game.frame().contains("Progress: 3/3 · Done"));
    }

    /**
     * Ticks 10 times so the server recounts, then reads the first task as p's own sync reports it.
     */
    private int progress(ServerPlayer p) {
        game.tick(10);
        return syncOf(p).tasks().get(0).progress();
    }

    @Test
    void itemTaskCountsOnlyGainsKeepsItsBaselineAndNeverGoesDown() {
        ServerPlayer alex = game.join("Alex");
        groupOf("Wolves", steve, alex);
        game.give(alex, Items.CLOCK, 5);
        // The amount goes into the low bits of the packed argument (1 << 24 | 10 is 16777226). The
        // last steps show progress stopping at 10. The newline-separated text puts the item id
        // third, and an unknown id is refused.
        act(steve, Act.TASK_CREATE, GroupActionC2S.NONE, "Clocks\n\nminecraft:nope", 1 << 24 | 10);
        assertEquals("msg.task_bad_item", lastNote(steve));
        // A known item with an amount of 10000 is refused with the same note as a bad id.
        act(steve, Act.TASK_CREATE, GroupActionC2S.NONE, "Clocks\n\nminecraft:clock", 1 << 24 | 10000);
        assertEquals("msg.task_bad_item", lastNote(steve));
        act(steve, Act.TASK_CREATE, GroupActionC2S.NONE, "Clocks\n\nminecraft:clock", 1 << 24 | 10);
        // Alex's 5 clocks were held before the task existed, so they form the baseline and
        // progress starts at 0.
        assertEquals(0, progress(steve));
        // Item tasks cannot be ticked off by hand; the toggle is refused with a note.
        act(steve, Act.TASK_TOGGLE, syncOf(steve).tasks().get(0).id());
        assertEquals("msg.task_auto_progress", lastNote(steve));
        game.give(alex, Items.CLOCK, 2);
        assertEquals(2, progress(steve));
        // Clocks gained while Alex is outside the group, and through leaving and rejoining, are
        // not added. Progress stays at 2.
        act(alex, Act.LEAVE, "");
        game.give(alex, Items.CLOCK, 3);
        act(steve, Act.INVITE, "Alex");
        act(alex, Act.ACCEPT_INVITE, group(steve).id);
        assertEquals(2, progress(steve));
        // A relog likewise keeps the 2, and the baseline does not move.
        game.leave(alex);
        alex = game.join("Alex");
        assertEquals(2, progress(steve));
        game.give(alex, Items.CLOCK, 1);
        assertEquals(3, progress(steve));
        // Emptying hotbar slot 0 takes clocks away, but progress never drops.
        alex.getInventory().setItem(0, ItemStack.EMPTY);
        assertEquals(3, progress(steve));
        // 3 plus 20 would be 23, but progress stops at the amount of 10, and the task completes.
        game.give(alex, Items.CLOCK, 20);
        assertEquals(10, progress(steve));
        assertTrue(syncOf(steve).tasks().get(0).completed());
        // The member whose gain finished the task gets the done note.
        assertEquals("msg.task_done", lastNote(alex));
    }
}
