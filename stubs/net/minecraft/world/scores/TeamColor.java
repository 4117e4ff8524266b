/* Stand-in for Minecraft's team colours: the ones this mod picks from (stubs/, not the game's code). */
package net.minecraft.world.scores;

public enum TeamColor {
    GOLD, GREEN, AQUA, LIGHT_PURPLE, RED, YELLOW, WHITE, DARK_AQUA, BLUE, DARK_PURPLE, GRAY
}
