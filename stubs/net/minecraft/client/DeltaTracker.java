/* Stand-in for Minecraft's DeltaTracker, handed to HUD layers; no members are called (stubs/, not the game's code). */
package net.minecraft.client;

public final class DeltaTracker {
}
