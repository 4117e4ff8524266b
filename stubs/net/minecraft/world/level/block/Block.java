/* Stand-in for Minecraft's Block: a kind of block with one default state (stubs/, not the game's code). */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState;

    Block(boolean air, boolean solid) {
        this.defaultState = new BlockState(this, air, solid);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
