/* Stand-in for Minecraft's Item: a kind of item, named from its id (stubs/, not the game's code). */
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class Item {
    private final String name;

    /** The name is the id's path in words: "gray_stained_glass_pane" reads "Gray Stained Glass Pane". */
    public Item(Identifier id) {
        StringBuilder words = new StringBuilder();
        for (String word : id.getPath().split("_")) {
            if (word.isEmpty()) continue;
            if (words.length() > 0) words.append(' ');
            words.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        this.name = words.toString();
    }

    public Component getName() {
        return Component.literal(name);
    }
}
