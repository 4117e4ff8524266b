/*
 * Tests the group base, which is anchored at a beacon block. The base is set either through the
 * beacon's screen or through a BASE_SET action, and it then appears in the synced points and in
 * the menu. Members can teleport to it for experience levels, and the base can be removed. Rules
 * covered: the beacon must be near the leader and in the named dimension, only one base may exist
 * while its beacon stands, and only the leader gets the setup screen.
 */
package com.evravo.groups.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evravo.groups.GameTest;
import com.evravo.groups.net.Act;
import com.evravo.groups.net.SyncS2C;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class BaseTest extends GameTest {
    /**
     * The two beacon spots are 17 blocks apart on x. Steve starts near the origin, so at first
     * only BEACON is close enough to use.
     */
    private static final BlockPos BEACON = new BlockPos(3, 64, 0);
    private static final BlockPos FAR = new BlockPos(20, 64, 0);

    @Test
    void leaderSetsTheBaseAtABeaconAndMembersTeleportForLevels() {
        ServerPlayer alex = game.join("Alex");
        groupOf("Wolves", steve, alex);
        // Alex is moved far away, so at first only Steve is listed as being at the base.
        game.move(alex, Level.OVERWORLD, 100, 64, 100);
        game.setBlock(Level.OVERWORLD, BEACON, Blocks.BEACON);
        game.useBlock(BEACON, true);
        // Each button shows its current value and a click moves it on, which is why clicking
        // "Radius: 10 blocks" leaves 15 in the frame.
        game.click("Icon: Home");
        game.click("Color: Gold");
        game.click("Radius: 10 blocks");
        game.click("Save");
        SyncS2C.PointDto base = sync().points().get(0);
        assertEquals("shield", base.icon());
        assertEquals(0xFF71C6A0, base.color());
        assertTrue(game.frame().contains("Radius: 15 blocks\nby Steve"));
        assertTrue(game.frame().contains("At the base: Steve\n"));
        // With no levels, the teleport is refused with base_teleport_xp.
        act(alex, Act.BASE_TELEPORT, "");
        assertEquals("msg.base_teleport_xp", lastNote(alex));
        game.giveLevels(alex, 5);
        act(alex, Act.BASE_TELEPORT, "");
        // The five levels given are all spent, leaving zero, and Alex lands on the centre of the
        // beacon block's x.
        assertEquals(3.5, alex.getX());
        assertEquals(0, alex.experienceLevel);
        game.giveLevels(alex, 5);
        act(alex, Act.BASE_TELEPORT, "");
        assertEquals("msg.base_teleport_cooldown", lastNote(alex));
        // After ten ticks Alex, now standing at the base, is added to the list.
        game.tick(10);
        assertTrue(game.frame().contains("At the base: Steve, Alex"));
        game.click("Remove");
        assertTrue(game.frame().contains("No base yet."));
    }

    /**
     * Builds the BASE_SET argument as dimension, x, y and z followed by two zero fields, one per
     * line, and returns Steve's resulting note key.
     */
    private String set(BlockPos pos, String dim) {
        act(steve, Act.BASE_SET, dim + "\n" + pos.getX() + "\n" + pos.getY() + "\n" + pos.getZ() + "\n0\n0");
        return lastNote(steve);
    }

    @Test
    void theBeaconMustBeNearTheOldOneGoneAndOnlyTheLeaderGetsTheScreen() {
        ServerPlayer alex = game.join("Alex");
        groupOf("Wolves", steve, alex);
        game.setBlock(Level.OVERWORLD, BEACON, Blocks.BEACON);
        game.setBlock(Level.OVERWORLD, FAR, Blocks.BEACON);
        // FAR is too far from Steve at the origin, and the nether case fails even with the right
        // coordinates because that dimension has no beacon there.
        assertEquals("msg.base_bad_beacon", set(FAR, "minecraft:overworld"));
        assertEquals("msg.base_bad_beacon", set(BEACON, "minecraft:the_nether"));
        assertEquals("msg.base_created", set(BEACON, "minecraft:overworld"));
        game.move(steve, Level.OVERWORLD, 18.5, 64, 0.5);
        // Even standing next to FAR, Steve cannot set a second base while the first beacon still
        // stands; removing that block lets FAR take over.
        assertEquals("msg.base_exists", set(FAR, "minecraft:overworld"));
        game.setBlock(Level.OVERWORLD, BEACON, Blocks.AIR);
        assertEquals("msg.base_created", set(FAR, "minecraft:overworld"));
        // From here sync() and frame() read Alex's view, so the last check shows that a member
        // gets no setup screen.
        game.attach(alex);
        game.tick(10);
        assertTrue(sync().inGroup());
        game.move(alex, Level.OVERWORLD, 18.5, 64, 0.5);
        game.useBlock(FAR, true);
        assertFalse(game.frame().contains("Choose how your group base"));
    }
}
