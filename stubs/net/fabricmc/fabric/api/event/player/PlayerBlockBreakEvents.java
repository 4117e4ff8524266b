/* Stand-in for Fabric API's PlayerBlockBreakEvents, written for this mod's callers (stubs/, not Fabric's code). */
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class PlayerBlockBreakEvents {
    private PlayerBlockBreakEvents() {}

    /** Fired by ServerLevel.destroyBlock(pos, player) after the block is gone. */
    public static final Event<After> AFTER = Event.create(listeners -> (level, player, pos, state, blockEntity) -> {
        for (After l : listeners) l.afterBlockBreak(level, player, pos, state, blockEntity);
    });

    @FunctionalInterface
    public interface After {
        void afterBlockBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
    }
}
