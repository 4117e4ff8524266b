/* Stand-in for Minecraft's KeyMapping: a named key that counts queued presses (stubs/, not the game's code). */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private final int keyCode;
    private final Category category;
    private int clickCount;

    public KeyMapping(String name, int keyCode, Category category) {
        this.name = name;
        this.keyCode = keyCode;
        this.category = category;
        ALL.add(this);
    }

    /** Queues one press on every key bound to that key code, as the game does when that physical key goes down. */
    public static void click(int keyCode) {
        for (KeyMapping k : ALL) {
            if (k.keyCode == keyCode) k.click();
        }
    }

    public String getName() {
        return name;
    }

    /** Queues one press, as the game does when the bound key goes down. */
    public void click() {
        clickCount++;
    }

    /** True once for every queued press. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** A group of keys in the controls list. */
    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
