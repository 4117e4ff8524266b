/* Stand-in for Minecraft's Blocks: the blocks this mod names (stubs/, not the game's code). */
package net.minecraft.world.level.block;

public final class Blocks {
    private Blocks() {}

    public static final Block AIR = new Block(true, false);
    public static final Block BEACON = new Block(false, true);
}
