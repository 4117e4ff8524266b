/* Stand-in for Minecraft's BlockState (stubs/, not the game's code). */
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public final class BlockState {
    private final Block block;
    private final boolean air;
    private final boolean solid;

    /**
     * Flags passed in; Minecraft derives them from block properties.
     */
    public BlockState(Block block, boolean air, boolean solid) {
        this.block = block;
        this.air = air;
        this.solid = solid;
    }

    public boolean is(Block block) { return this.block == block; }
    public boolean isAir() { return air; }
    public boolean isSolid() { return solid; }
}
