/* Stand-in for Minecraft's SoundManager: it records each played sound instead of playing it (stubs/, not the game's code). */
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
    }

    /** Everything played so far, oldest first. */
    public List<SoundInstance> played() {
        return played;
    }
}
