/* Stand-in for Minecraft's BuiltInRegistries: the item registry, holding every Items constant (stubs/, not the game's code). */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    /** Filled by Items as its constants are made. */
    public static final Registry<Item> ITEM = new Registry<>();

    static {
        // Reading one constant makes sure Items has run and registered every item, whichever
        // class is loaded first.
        Item loaded = Items.CLOCK;
    }
}
