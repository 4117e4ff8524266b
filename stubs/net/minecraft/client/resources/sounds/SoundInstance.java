/* Stand-in for Minecraft's SoundInstance: something the sound manager can play (stubs/, not the game's code). */
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
