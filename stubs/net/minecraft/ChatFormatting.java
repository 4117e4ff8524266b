/* Stand-in for Minecraft's ChatFormatting: the colours this mod names (stubs/, not the game's code). */
package net.minecraft;

public enum ChatFormatting {
    DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, BLUE, GREEN, AQUA, RED, LIGHT_PURPLE, YELLOW
}
