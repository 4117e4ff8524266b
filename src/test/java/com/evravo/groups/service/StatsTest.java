/*
 * Checks the per-player counters and times that the snapshot and the menu show. The scripted
 * sequence is 40 ticks, then Steve kills Alex, kills a mob, breaks a block, dies and respawns;
 * Alex leaves and rejoins, and 20 more ticks pass. Steve thus has 60 ticks of play and session,
 * and a longest life of 40.
 */
package com.evravo.groups.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evravo.groups.GameTest;
import com.evravo.groups.net.SyncS2C;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class StatsTest extends GameTest {
    @Test
    void deathsKillsBlocksAndTimesShowInTheSnapshotAndMenu() {
        ServerPlayer alex = game.join("Alex");
        BlockPos pos = new BlockPos(1, 63, 0);
        game.setBlock(Level.OVERWORLD, pos, Blocks.BEACON);
        game.tick(40);
        game.die(alex, steve);
        game.killMob(steve);
        game.breakBlock(steve, pos);
        // Steve's death by his own hand counts as his one death but not as a player kill; his one
        // player kill is Alex.
        game.die(steve, steve);
        game.respawn(steve);
        game.leave(alex);
        alex = game.join("Alex");
        game.tick(20);
        SyncS2C.StatsDto st = sync().self();
        assertEquals(1, st.deaths());
        assertEquals(1, st.mobKills());
        assertEquals(1, st.playerKills());
        assertEquals(1, st.blocks());
        assertEquals(60, st.playTicks());
        assertEquals(60, st.sessionTicks());
        assertEquals(40, st.longestLife());
        // Rejoining restarts Alex's session at 20 ticks while total play stays 60.
        assertEquals(20, syncOf(alex).self().sessionTicks());
        assertEquals(60, syncOf(alex).self().playTicks());
        game.press("key.evravo_groups.open");
        // 60 ticks show as 3s at twenty ticks a second.
        assertTrue(game.frame().contains("1  3s  3s"));
    }
}
