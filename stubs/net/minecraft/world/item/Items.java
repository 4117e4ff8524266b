/* Stand-in for Minecraft's Items: the items this mod names, each registered under its minecraft: id (stubs/, not the game's code). */
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    private Items() {}

    public static final Item COMPASS = register("compass");
    public static final Item RECOVERY_COMPASS = register("recovery_compass");
    public static final Colored STAINED_GLASS_PANE = new Colored("stained_glass_pane");
    public static final Item BARRIER = register("barrier");
    public static final Item CLOCK = register("clock");

    private static Item register(String path) {
        Identifier id = Identifier.fromNamespaceAndPath("minecraft", path);
        return BuiltInRegistries.ITEM.register(id, new Item(id));
    }

    /** One item per colour, registered as "<colour>_<base>". */
    public static final class Colored {
        private final Item gray, lime, yellow, red;

        private Colored(String base) {
            gray = register("gray_" + base);
            lime = register("lime_" + base);
            yellow = register("yellow_" + base);
            red = register("red_" + base);
        }

        public Item gray() { return gray; }
        public Item lime() { return lime; }
        public Item yellow() { return yellow; }
        public Item red() { return red; }
    }
}
