// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * A tag of a registry, read from data/<namespace>/tags/<registry>/<path>.json on the class path:
 * its values are ids, "#namespace:path" for another tag, or {"id": ..., "required": false}.
 */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    private static final Map<TagKey<?>, Set<Identifier>> LOADED = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return new TagKey<>(registry, location);
    }

    public boolean contains(T value) {
        Set<Identifier> members = LOADED.get(this);
        if (members == null) {
            members = members();
            LOADED.put(this, members);
        }
        return members.contains(registry.value().getKey(value));
    }

    private Set<Identifier> members() {
        Set<Identifier> members = new HashSet<>();
        String path = "data/" + location.getNamespace() + "/tags/" + registry.location().getPath() + "/" + location.getPath() + ".json";
        Language.readAll(path).forEach(json -> {
            for (JsonElement value : json.getAsJsonArray("values")) {
                String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                if (id.startsWith("#")) {
                    members.addAll(new TagKey<>(registry, Identifier.parse(id.substring(1))).members());
                } else {
                    members.add(Identifier.parse(id));
                }
            }
        });
        return members;
    }
}
