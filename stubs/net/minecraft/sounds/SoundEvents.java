/* Stand-in for Minecraft's SoundEvents: the one sound this mod plays (stubs/, not the game's code). */
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent UI_TOAST_IN = new SoundEvent(Identifier.fromNamespaceAndPath("minecraft", "ui.toast.in"));
}
