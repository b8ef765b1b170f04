// Stand-in for Mojang's DataFixerUpper (only what LockManager calls), written for this project.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;
import java.util.function.Supplier;

/** Reads and writes one named field of a JsonObject. */
public final class MapCodec<A> {
    private final String name;
    private final Codec<A> codec;
    private final Supplier<A> missing;

    MapCodec(String name, Codec<A> codec, Supplier<A> missing) {
        this.name = name;
        this.codec = codec;
        this.missing = missing;
    }

    public MapCodec<A> orElse(A value) {
        return new MapCodec<>(name, codec, () -> value);
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public A read(JsonObject obj) {
        JsonElement json = obj.get(name);
        return json == null ? missing.get() : codec.decode(json);
    }

    /** Writes nothing if the codec encodes to null (an empty Optional). */
    public void write(JsonObject obj, A value) {
        JsonElement json = codec.encode(value);
        if (json != null) {
            obj.add(name, json);
        }
    }
}
