// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.Minecraft;

/**
 * The translations of the client's language, read from assets/<namespace>/lang/<language>.json on
 * the class path for minecraft and for every mod id in a fabric.mod.json; en_us fills the gaps.
 */
public final class Language {
    private static final Map<String, Language> LOADED = new HashMap<>();
    private final Map<String, String> strings = new HashMap<>();

    public static Language getInstance() {
        String code = Minecraft.getInstance().options.languageCode;
        return LOADED.computeIfAbsent(code, Language::load);
    }

    public String getOrDefault(String key) { return strings.getOrDefault(key, key); }

    private static Language load(String code) {
        Language language = new Language();
        for (String namespace : namespaces()) {
            language.read("assets/" + namespace + "/lang/en_us.json");
            language.read("assets/" + namespace + "/lang/" + code + ".json");
        }
        return language;
    }

    private void read(String path) {
        for (JsonObject json : readAll(path)) {
            json.entrySet().forEach(e -> strings.put(e.getKey(), e.getValue().getAsString()));
        }
    }

    private static Set<String> namespaces() {
        Set<String> namespaces = new LinkedHashSet<>();
        namespaces.add("minecraft");
        readAll("fabric.mod.json").forEach(mod -> namespaces.add(mod.get("id").getAsString()));
        return namespaces;
    }

    /** Every copy of a JSON object file on the class path. */
    public static java.util.List<JsonObject> readAll(String path) {
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        try {
            Enumeration<URL> urls = Language.class.getClassLoader().getResources(path);
            while (urls.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    found.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }
}
