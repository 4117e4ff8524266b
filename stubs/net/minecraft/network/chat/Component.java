/* Stand-in for Minecraft's Component (chat text), written for this mod's callers (stubs/, not the game's code). */
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    /**
     * getString() looks the key up in every assets/<namespace>/lang/en_us.json on the classpath,
     * fills %s, %1$s and %%, and reads as the key itself when there is no entry.
     */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args == null ? new Object[0] : args.clone());
    }

    String getString();

    Style getStyle();
}
