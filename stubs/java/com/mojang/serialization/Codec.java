// Stand-in for Mojang's DataFixerUpper (only what LockManager calls), written for this project.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/** Encodes values of A to a Gson JSON tree and back. */
public interface Codec<A> {
    Codec<String> STRING = of(JsonPrimitive::new, JsonElement::getAsString);
    Codec<Integer> INT = of(JsonPrimitive::new, JsonElement::getAsInt);
    Codec<Boolean> BOOL = of(JsonPrimitive::new, JsonElement::getAsBoolean);

    /**
     * Returns the JSON tree directly and throws on bad input, unlike DataFixerUpper, whose codecs
     * encode through DynamicOps into a DataResult that carries errors.
     */
    JsonElement encode(A value);

    A decode(JsonElement json);

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(b -> encode(from.apply(b)), j -> to.apply(decode(j)));
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this, () -> {
            // A missing required field throws here, where the real codec reports it as an error
            // result.
            throw new IllegalStateException("Missing field: " + name);
        });
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<Optional<A>> opt = of(o -> o.map(this::encode).orElse(null), j -> Optional.of(decode(j)));
        return new MapCodec<>(name, opt, Optional::empty);
    }

    /** A JSON object whose keys are the key codec's encoded strings. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
        return of(map -> {
            JsonObject obj = new JsonObject();
            map.forEach((k, v) -> {
                JsonElement key = keys.encode(k);
                if (!key.isJsonPrimitive() || !key.getAsJsonPrimitive().isString()) {
                    throw new IllegalStateException("Map key is not a string: " + key);
                }
                obj.add(key.getAsString(), values.encode(v));
            });
            return obj;
        }, json -> {
            Map<K, V> map = new LinkedHashMap<>();
            json.getAsJsonObject().entrySet().forEach(e ->
                    map.put(keys.decode(new JsonPrimitive(e.getKey())), values.decode(e.getValue())));
            return map;
        });
    }

    private static <A> Codec<A> of(Function<A, JsonElement> encoder, Function<JsonElement, A> decoder) {
        return new Codec<>() {
            public JsonElement encode(A value) { return encoder.apply(value); }
            public A decode(JsonElement json) { return decoder.apply(json); }
        };
    }
}
