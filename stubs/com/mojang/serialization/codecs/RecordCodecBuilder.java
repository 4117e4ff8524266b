/*
 * Stand-in for Mojang's RecordCodecBuilder, written for this mod's callers (stubs/, not Mojang's
 * code): builds a JSON-object codec from named fields, for the arities the mod uses.
 */
package com.mojang.serialization.codecs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.Function;

/** One field of a record codec: its MapCodec and the getter that reads it from the object. */
@SuppressWarnings("unchecked")
public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    /**
     * Unlike DataFixerUpper's real builder, this create calls builder once with a plain Instance.
     * The result is a JSON-only codec rather than one working over any DynamicOps.
     */
    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    private static <O> Codec<O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
        return new Codec<>() {
            @Override public JsonElement encode(O value) {
                JsonObject object = new JsonObject();
                for (RecordCodecBuilder<O, ?> f : fields) f.write(object, value);
                return object;
            }
            // A non-object or bad field throws IllegalArgumentException here. Real Mojang codecs
            // report decode failures in a DataResult instead of throwing.
            @Override public O decode(JsonElement json) {
                if (json == null || !json.isJsonObject()) throw new IllegalArgumentException("Not an object: " + json);
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) values[i] = fields.get(i).field.read(json.getAsJsonObject());
                return constructor.apply(values);
            }
        };
    }

    private void write(JsonObject object, O value) {
        field.write(object, getter.apply(value));
    }

    /**
     * Only groups of 4 and 8 to 12 fields exist here. The real Instance offers group for 1 to 16
     * fields.
     */
    public static final class Instance<O> {
        public <A, B, C, D> P4<O, A, B, C, D> group(RecordCodecBuilder<O, A> f0, RecordCodecBuilder<O, B> f1, RecordCodecBuilder<O, C> f2, RecordCodecBuilder<O, D> f3) {
            return new P4<>(List.of(f0, f1, f2, f3));
        }
        public <A, B, C, D, E, F, G, H> P8<O, A, B, C, D, E, F, G, H> group(RecordCodecBuilder<O, A> f0, RecordCodecBuilder<O, B> f1, RecordCodecBuilder<O, C> f2, RecordCodecBuilder<O, D> f3, RecordCodecBuilder<O, E> f4, RecordCodecBuilder<O, F> f5, RecordCodecBuilder<O, G> f6, RecordCodecBuilder<O, H> f7) {
            return new P8<>(List.of(f0, f1, f2, f3, f4, f5, f6, f7));
        }
        public <A, B, C, D, E, F, G, H, I> P9<O, A, B, C, D, E, F, G, H, I> group(RecordCodecBuilder<O, A> f0, RecordCodecBuilder<O, B> f1, RecordCodecBuilder<O, C> f2, RecordCodecBuilder<O, D> f3, RecordCodecBuilder<O, E> f4, RecordCodecBuilder<O, F> f5, RecordCodecBuilder<O, G> f6, RecordCodecBuilder<O, H> f7, RecordCodecBuilder<O, I> f8) {
            return new P9<>(List.of(f0, f1, f2, f3, f4, f5, f6, f7, f8));
        }
        public <A, B, C, D, E, F, G, H, I, J> P10<O, A, B, C, D, E, F, G, H, I, J> group(RecordCodecBuilder<O, A> f0, RecordCodecBuilder<O, B> f1, RecordCodecBuilder<O, C> f2, RecordCodecBuilder<O, D> f3, RecordCodecBuilder<O, E> f4, RecordCodecBuilder<O, F> f5, RecordCodecBuilder<O, G> f6, RecordCodecBuilder<O, H> f7, RecordCodecBuilder<O, I> f8, RecordCodecBuilder<O, J> f9) {
            return new P10<>(List.of(f0, f1, f2, f3, f4, f5, f6, f7, f8, f9));
        }
        public <A, B, C, D, E, F, G, H, I, J, K> P11<O, A, B, C, D, E, F, G, H, I, J, K> group(RecordCodecBuilder<O, A> f0, RecordCodecBuilder<O, B> f1, RecordCodecBuilder<O, C> f2, RecordCodecBuilder<O, D> f3, RecordCodecBuilder<O, E> f4, RecordCodecBuilder<O, F> f5, RecordCodecBuilder<O, G> f6, RecordCodecBuilder<O, H> f7, RecordCodecBuilder<O, I> f8, RecordCodecBuilder<O, J> f9, RecordCodecBuilder<O, K> f10) {
            return new P11<>(List.of(f0, f1, f2, f3, f4, f5, f6, f7, f8, f9, f10));
        }
        public <A, B, C, D, E, F, G, H, I, J, K, L> P12<O, A, B, C, D, E, F, G, H, I, J, K, L> group(RecordCodecBuilder<O, A> f0, RecordCodecBuilder<O, B> f1, RecordCodecBuilder<O, C> f2, RecordCodecBuilder<O, D> f3, RecordCodecBuilder<O, E> f4, RecordCodecBuilder<O, F> f5, RecordCodecBuilder<O, G> f6, RecordCodecBuilder<O, H> f7, RecordCodecBuilder<O, I> f8, RecordCodecBuilder<O, J> f9, RecordCodecBuilder<O, K> f10, RecordCodecBuilder<O, L> f11) {
            return new P12<>(List.of(f0, f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11));
        }
    }

    public interface F4<A, B, C, D, R> { R apply(A a, B b, C c, D d); }

    public static final class P4<O, A, B, C, D> {
        private final List<RecordCodecBuilder<O, ?>> fields;
        P4(List<RecordCodecBuilder<O, ?>> fields) { this.fields = fields; }
        /**
         * The instance argument is ignored in each apply here, while the real builder uses it to
         * combine the fields.
         */
        public Codec<O> apply(Instance<O> instance, F4<A, B, C, D, O> constructor) {
            return build(fields, v -> constructor.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3]));
        }
    }

    public interface F8<A, B, C, D, E, F, G, H, R> { R apply(A a, B b, C c, D d, E e, F f, G g, H h); }

    public static final class P8<O, A, B, C, D, E, F, G, H> {
        private final List<RecordCodecBuilder<O, ?>> fields;
        P8(List<RecordCodecBuilder<O, ?>> fields) { this.fields = fields; }
        public Codec<O> apply(Instance<O> instance, F8<A, B, C, D, E, F, G, H, O> constructor) {
            return build(fields, v -> constructor.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6], (H) v[7]));
        }
    }

    public interface F9<A, B, C, D, E, F, G, H, I, R> { R apply(A a, B b, C c, D d, E e, F f, G g, H h, I i); }

    public static final class P9<O, A, B, C, D, E, F, G, H, I> {
        private final List<RecordCodecBuilder<O, ?>> fields;
        P9(List<RecordCodecBuilder<O, ?>> fields) { this.fields = fields; }
        public Codec<O> apply(Instance<O> instance, F9<A, B, C, D, E, F, G, H, I, O> constructor) {
            return build(fields, v -> constructor.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6], (H) v[7], (I) v[8]));
        }
    }

    public interface F10<A, B, C, D, E, F, G, H, I, J, R> { R apply(A a, B b, C c, D d, E e, F f, G g, H h, I i, J j); }

    public static final class P10<O, A, B, C, D, E, F, G, H, I, J> {
        private final List<RecordCodecBuilder<O, ?>> fields;
        P10(List<RecordCodecBuilder<O, ?>> fields) { this.fields = fields; }
        public Codec<O> apply(Instance<O> instance, F10<A, B, C, D, E, F, G, H, I, J, O> constructor) {
            return build(fields, v -> constructor.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6], (H) v[7], (I) v[8], (J) v[9]));
        }
    }

    public interface F11<A, B, C, D, E, F, G, H, I, J, K, R> { R apply(A a, B b, C c, D d, E e, F f, G g, H h, I i, J j, K k); }

    public static final class P11<O, A, B, C, D, E, F, G, H, I, J, K> {
        private final List<RecordCodecBuilder<O, ?>> fields;
        P11(List<RecordCodecBuilder<O, ?>> fields) { this.fields = fields; }
        public Codec<O> apply(Instance<O> instance, F11<A, B, C, D, E, F, G, H, I, J, K, O> constructor) {
            return build(fields, v -> constructor.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6], (H) v[7], (I) v[8], (J) v[9], (K) v[10]));
        }
    }

    public interface F12<A, B, C, D, E, F, G, H, I, J, K, L, R> { R apply(A a, B b, C c, D d, E e, F f, G g, H h, I i, J j, K k, L l); }

    public static final class P12<O, A, B, C, D, E, F, G, H, I, J, K, L> {
        private final List<RecordCodecBuilder<O, ?>> fields;
        P12(List<RecordCodecBuilder<O, ?>> fields) { this.fields = fields; }
        public Codec<O> apply(Instance<O> instance, F12<A, B, C, D, E, F, G, H, I, J, K, L, O> constructor) {
            return build(fields, v -> constructor.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6], (H) v[7], (I) v[8], (J) v[9], (K) v[10], (L) v[11]));
        }
    }
}
