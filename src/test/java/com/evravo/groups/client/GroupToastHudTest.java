/*
 * Checks toast notifications, their on/off and sound settings, the duration cycle and the screen
 * corner. Toasts are found as text in the rendered frame, and sounds are counted through the sound
 * manager's played list, measured against its size before any action.
 */
package com.evravo.groups.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evravo.groups.GameTest;
import com.evravo.groups.net.Act;

import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

class GroupToastHudTest extends GameTest {
    @Test
    void notificationsShowAsToastsUnlessTurnedOffAndPlayASoundWhenAsked() {
        List<?> played = Minecraft.getInstance().getSoundManager().played();
        int sounds = played.size();
        act(steve, Act.CREATE, "Wolves");
        assertTrue(game.frame().contains("Group Wolves created."));
        game.press("key.evravo_groups.open");
        game.click("Settings");
        // The label shows the current state, so this click turns toasts off and hides the creation
        // toast.
        game.click("Notifications: On");
        act(steve, Act.RENAME, "ab");
        assertFalse(game.frame().contains("Group Wolves created."));
        game.click("Notifications: Off");
        // Turning toasts back on does not replay the rename error sent while they were off, and no
        // sound has played so far.
        assertFalse(game.frame().contains("Group names must be"));
        assertEquals(sounds, played.size());
        game.click("Sound: Off");
        // With sound now on, the already-in-group notice plays exactly one sound.
        act(steve, Act.CREATE, "Bears");
        assertTrue(game.frame().contains("You are already in a group."));
        assertEquals(sounds + 1, played.size());
    }

    @Test
    void toastTimeCyclesThreeToEightSecondsAndPositionMovesToastsUp() {
        act(steve, Act.CREATE, "Wolves");
        game.press("key.evravo_groups.open");
        game.click("Settings");
        assertTrue(toastRow() > 0);
        // Starting at 5 seconds, clicks through 5, 6, 7 and 8 wrap to 3.
        for (int s = 5; s <= 8; s++) game.click("Toast time: " + s + "s");
        assertTrue(game.frame().contains("Toast time: 3s"));
        assertEquals(3, ClientConfig.toastDurationSeconds());
        game.click("Toasts: Bottom right");
        game.click("Toasts: Bottom left");
        // Two position clicks leave the toast on the frame's first line.
        assertEquals(0, toastRow());
    }

    private int toastRow() {
        List<String> rows = game.frame().lines().toList();
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains("Group Wolves created.")) return i;
        return -1;
    }
}
