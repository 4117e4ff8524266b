/* Stand-in for Minecraft's Registry: ids to values in registration order (stubs/, not the game's code). */
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

public final class Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();

    public T register(Identifier id, T value) {
        if (byId.putIfAbsent(id, value) != null) throw new IllegalArgumentException("Duplicate id " + id);
        byValue.put(value, id);
        return value;
    }

    /** The value's id, or null when it is not registered. */
    public Identifier getKey(T value) {
        return byValue.get(value);
    }

    /** The value with this id, or null. */
    public T getValue(Identifier id) {
        return byId.get(id);
    }

    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }
}
