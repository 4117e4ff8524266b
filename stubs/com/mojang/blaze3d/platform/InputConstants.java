/* Stand-in for Mojang's InputConstants: the "no key" constant and the G key (stubs/, not the game's code). */
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

    /** The G key's code, as GLFW numbers keys. */
    public static final int KEY_G = 71;

    /** A key with no binding; its code is -1. */
    public static final Key UNKNOWN = new Key(-1);

    /** A key by its code. */
    public static final class Key {
        private final int value;

        private Key(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
