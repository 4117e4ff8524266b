/*
 * Stand-in for Mojang's serialization Codec, written for this mod's callers (stubs/, not Mojang's
 * code): a small working replacement that encodes to and decodes from a gson JsonElement.
 */
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public interface Codec<A> {
    /** Encodes a value; fails with IllegalArgumentException when it cannot. */
    JsonElement encode(A value);

    /** Decodes a value; fails with IllegalArgumentException when the JSON does not fit. */
    A decode(JsonElement json);

    Codec<Integer> INT = of(JsonPrimitive::new, json -> number(json).getAsInt());
    Codec<Long> LONG = of(JsonPrimitive::new, json -> number(json).getAsLong());
    Codec<String> STRING = of(JsonPrimitive::new, json -> {
        if (json == null || !json.isJsonPrimitive() || !json.getAsJsonPrimitive().isString())
            throw new IllegalArgumentException("Not a string: " + json);
        return json.getAsString();
    });
    Codec<Boolean> BOOL = of(JsonPrimitive::new, json -> {
        if (json == null || !json.isJsonPrimitive() || !json.getAsJsonPrimitive().isBoolean())
            throw new IllegalArgumentException("Not a boolean: " + json);
        return json.getAsBoolean();
    });

    /** A required field: decoding fails when it is missing. */
    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this, false, null);
    }

    /** An optional field: a missing field decodes as the default. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return new MapCodec<>(name, this, true, defaultValue);
    }

    /** A JSON array of this codec's values; decodes to an unmodifiable list. */
    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return of(list -> {
            JsonArray array = new JsonArray();
            for (A value : list) array.add(element.encode(value));
            return array;
        }, json -> {
            if (json == null || !json.isJsonArray()) throw new IllegalArgumentException("Not a list: " + json);
            List<A> out = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) out.add(element.decode(e));
            return List.copyOf(out);
        });
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> base = this;
        return of(value -> base.encode(from.apply(value)), json -> to.apply(base.decode(json)));
    }

    private static <A> Codec<A> of(Function<A, JsonElement> encoder, Function<JsonElement, A> decoder) {
        return new Codec<>() {
            @Override public JsonElement encode(A value) {
                if (value == null) throw new IllegalArgumentException("Cannot encode null");
                return encoder.apply(value);
            }
            @Override public A decode(JsonElement json) { return decoder.apply(json); }
        };
    }

    private static JsonPrimitive number(JsonElement json) {
        if (json == null || !json.isJsonPrimitive() || !json.getAsJsonPrimitive().isNumber())
            throw new IllegalArgumentException("Not a number: " + json);
        return json.getAsJsonPrimitive();
    }
}
