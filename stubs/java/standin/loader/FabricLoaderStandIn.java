// Stand-in for Fabric Loader (the part that runs entrypoints), written for this project.
package standin.loader;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public final class FabricLoaderStandIn {
    private static boolean done;

    private FabricLoaderStandIn() {}

    /** Runs every "main" entrypoint, then every "client" one, of each fabric.mod.json; only once. */
    public static synchronized void runEntrypoints() {
        if (done) return;
        done = true;
        List<JsonObject> mods = modJsons();
        for (String name : entries(mods, "main")) {
            ((ModInitializer) create(name)).onInitialize();
        }
        for (String name : entries(mods, "client")) {
            ((ClientModInitializer) create(name)).onInitializeClient();
        }
    }

    private static List<String> entries(List<JsonObject> mods, String kind) {
        List<String> names = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(kind)) continue;
            names.addAll(strings(entrypoints.getAsJsonArray(kind)));
        }
        return names;
    }

    private static Object create(String name) {
        try {
            // Only a class with a no-argument constructor works here; Fabric Loader also accepts a
            // "Class::field" or "Class::method" reference as an entrypoint.
            return Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot create entrypoint " + name, e);
        }
    }

    /** Every fabric.mod.json on the class path, parsed. */
    static List<JsonObject> modJsons() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            Enumeration<URL> urls = ClassLoader.getSystemResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("cannot read fabric.mod.json", e);
        }
        return mods;
    }

    static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            // Entries must be plain strings: getAsString throws on the object form that Fabric
            // Loader also accepts, such as an entrypoint given by "adapter" and "value".
            for (JsonElement element : array) list.add(element.getAsString());
        }
        return list;
    }
}
