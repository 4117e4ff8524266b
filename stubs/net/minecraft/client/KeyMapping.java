/* Stand-in for Minecraft's KeyMapping: a named key that counts queued presses (stubs/, not the game's code). */
package net.minecraft.client;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final String name;
    private final int keyCode;
    private final Category category;
    private int clickCount;

    public KeyMapping(String name, int keyCode, Category category) {
        this.name = name;
        this.keyCode = keyCode;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public boolean isBoundTo(int keyCode) {
        return this.keyCode == keyCode;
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
