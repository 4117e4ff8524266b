/* Stand-in for Minecraft's DataComponentType: a typed key for an item stack's data (stubs/, not the game's code). */
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String name;

    DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
