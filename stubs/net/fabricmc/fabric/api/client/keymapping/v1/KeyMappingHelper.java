/* Stand-in for Fabric's KeyMappingHelper: adds a mod's key to the game's key list (stubs/, not Fabric's code). */
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final List<KeyMapping> KEYS = new ArrayList<>();

    private KeyMappingHelper() {}

    public static KeyMapping registerKeyMapping(KeyMapping key) {
        for (KeyMapping k : KEYS) {
            if (k.getName().equals(key.getName())) throw new IllegalArgumentException("Duplicate key mapping: " + key.getName());
        }
        KEYS.add(key);
        return key;
    }

    /** The registered key with that name, or null (host.Launcher presses keys by name). */
    public static KeyMapping find(String name) {
        for (KeyMapping k : KEYS) {
            if (k.getName().equals(name)) return k;
        }
        return null;
    }

    /** Queues one press on each registered key bound to that key code (host.Launcher presses physical keys). */
    public static void click(int keyCode) {
        for (KeyMapping k : KEYS) {
            if (k.isBoundTo(keyCode)) k.click();
        }
    }
}
