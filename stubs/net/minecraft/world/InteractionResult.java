/* Stand-in for Minecraft's InteractionResult: the results this mod returns (stubs/, not the game's code). */
package net.minecraft.world;

public enum InteractionResult {
    PASS, FAIL
}
