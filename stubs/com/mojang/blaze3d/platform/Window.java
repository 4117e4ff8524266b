/* Stand-in for Mojang's game window: a fixed 640x360 GUI-scaled size (stubs/, not the game's code). */
package com.mojang.blaze3d.platform;

public final class Window {
    public int getGuiScaledWidth() {
        return 640;
    }

    public int getGuiScaledHeight() {
        return 360;
    }
}
