// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

/** A registry of the game's objects by id; an object it does not hold has the default key. */
public class Registry<T> {
    private final Map<T, Identifier> byValue = new HashMap<>();
    private final Identifier defaultKey;

    public Registry(Identifier defaultKey) {
        this.defaultKey = defaultKey;
    }

    /**
     * Duplicates overwrite here; Minecraft registries throw.
     */
    public <V extends T> V register(Identifier id, V value) {
        byValue.put(value, id);
        return value;
    }

    public Identifier getKey(T value) { return byValue.getOrDefault(value, defaultKey); }
}
