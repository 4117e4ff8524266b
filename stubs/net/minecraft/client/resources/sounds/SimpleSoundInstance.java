/* Stand-in for Minecraft's SimpleSoundInstance: a sound event with its pitch (stubs/, not the game's code). */
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public record SimpleSoundInstance(SoundEvent event, float pitch) implements SoundInstance {
    /** A UI sound (no position) at the given pitch. */
    public static SimpleSoundInstance forUI(SoundEvent event, float pitch) {
        return new SimpleSoundInstance(event, pitch);
    }
}
