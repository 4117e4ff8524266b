/*
 * Stand-in for Mojang's serialization MapCodec, written for this mod's callers (stubs/, not
 * Mojang's code): one named field of a JSON object, required or with a default.
 */
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public final class MapCodec<A> {
    private final String name;
    private final Codec<A> codec;
    private final boolean optional;
    private final A defaultValue;

    MapCodec(String name, Codec<A> codec, boolean optional, A defaultValue) {
        this.name = name;
        this.codec = codec;
        this.optional = optional;
        this.defaultValue = defaultValue;
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    /** Reads the field; a missing optional field gives the default, a missing required one fails. */
    public A read(JsonObject object) {
        JsonElement json = object.get(name);
        if (json == null || json.isJsonNull()) {
            if (optional) return defaultValue;
            throw new IllegalArgumentException("Missing required field \"" + name + "\" in " + object);
        }
        try {
            return codec.decode(json);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Field \"" + name + "\": " + e.getMessage(), e);
        }
    }

    /** Writes the field; a null optional value is left out. */
    public void write(JsonObject object, A value) {
        if (value == null && optional) return;
        if (value == null) throw new IllegalArgumentException("Required field \"" + name + "\" is null");
        object.add(name, codec.encode(value));
    }
}
