// Stand-in for Fabric Loader: reads every fabric.mod.json on the class path, creates the entrypoints
// they list and names the mixin configs they list. The config directory is config/ under the game
// directory, which is the working directory; the system property fabric.configDir points it elsewhere.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FabricLoader {
    private static FabricLoader instance;

    private final List<JsonObject> mods = new ArrayList<>();
    private List<Class<?>> mixinClasses;

    private FabricLoader() {
        try {
            for (URL url : Collections.list(classLoader().getResources("fabric.mod.json"))) {
                try (InputStream in = url.openStream()) {
                    mods.add(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized FabricLoader getInstance() {
        if (instance == null) instance = new FabricLoader();
        return instance;
    }

    public Path getConfigDir() {
        return Path.of(System.getProperty("fabric.configDir", "config")).toAbsolutePath();
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (JsonObject mod : mods) {
            if (!mod.has("entrypoints") || !mod.getAsJsonObject("entrypoints").has(key)) continue;
            for (JsonElement name : mod.getAsJsonObject("entrypoints").getAsJsonArray(key)) {
                try {
                    // Each call builds new instances through a public no-argument constructor,
                    // unlike Fabric Loader, which creates each entrypoint once and returns that
                    // same object. Fabric Loader also accepts entries written as objects with an
                    // adapter, which getAsString rejects here.
                    entrypoints.add(type.cast(Class.forName(name.getAsString(), true, classLoader())
                            .getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + name.getAsString(), e);
                }
            }
        }
        return entrypoints;
    }

    /**
     * The classes listed by the mixin configs that the mods name.
     */
    public synchronized List<Class<?>> getMixinClasses() {
        if (mixinClasses != null) return mixinClasses;
        List<Class<?>> classes = new ArrayList<>();
        for (JsonObject mod : mods) {
            if (!mod.has("mixins")) continue;
            for (JsonElement configName : mod.getAsJsonArray("mixins")) {
                try (InputStream in = classLoader().getResourceAsStream(configName.getAsString())) {
                    if (in == null) throw new IllegalStateException("Missing mixin config " + configName.getAsString());
                    JsonObject config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    for (JsonElement mixin : config.getAsJsonArray("mixins")) {
                        classes.add(Class.forName(config.get("package").getAsString() + "." + mixin.getAsString(), true, classLoader()));
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("Cannot load mixin", e);
                }
            }
        }
        mixinClasses = classes;
        return classes;
    }

    private static ClassLoader classLoader() {
        return FabricLoader.class.getClassLoader();
    }
}
