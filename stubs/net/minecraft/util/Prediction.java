/* Stand-in for Minecraft's Prediction flag passed when items go back into an inventory (stubs/, not the game's code). */
package net.minecraft.util;

public enum Prediction {
    SERVER_ONLY
}
