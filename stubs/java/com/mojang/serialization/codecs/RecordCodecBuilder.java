// Stand-in for Mojang's DataFixerUpper (only what LockManager calls), written for this project.
package com.mojang.serialization.codecs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Function3;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.function.Function;

/** One field of a record O: its getter and its field codec. */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> field;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> field) {
        this.getter = getter;
        this.field = field;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> field) {
        return new RecordCodecBuilder<>(getter, field);
    }

    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    public static final class Instance<O> {
        private Instance() {
        }

        /**
         * This stub offers only three-field groups, while DataFixerUpper's Instance has group
         * overloads for one to sixteen fields.
         */
        public <T1, T2, T3> P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> f1,
                RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3) {
            return new P3<>(f1, f2, f3);
        }
    }

    public static final class P3<O, T1, T2, T3> {
        private final RecordCodecBuilder<O, T1> f1;
        private final RecordCodecBuilder<O, T2> f2;
        private final RecordCodecBuilder<O, T3> f3;

        private P3(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3) {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
        }

        public Codec<O> apply(Instance<O> instance, Function3<T1, T2, T3, O> constructor) {
            return new Codec<>() {
                public JsonElement encode(O value) {
                    JsonObject obj = new JsonObject();
                    f1.field.write(obj, f1.getter.apply(value));
                    f2.field.write(obj, f2.getter.apply(value));
                    f3.field.write(obj, f3.getter.apply(value));
                    return obj;
                }

                // A field that fails to read throws at once, where the real builder gathers the
                // failure into a DataResult.
                public O decode(JsonElement json) {
                    JsonObject obj = json.getAsJsonObject();
                    return constructor.apply(f1.field.read(obj), f2.field.read(obj), f3.field.read(obj));
                }
            };
        }
    }
}
