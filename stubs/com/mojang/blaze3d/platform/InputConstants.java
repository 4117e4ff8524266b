/* Stand-in for Mojang's InputConstants: only the "no key" constant (stubs/, not the game's code). */
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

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
