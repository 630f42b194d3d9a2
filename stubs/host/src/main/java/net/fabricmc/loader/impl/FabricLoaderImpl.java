// Stand-in for Fabric Loader: finds mods by their fabric.mod.json on the class path.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();
    /** System property naming the game directory; the current directory when unset. */
    public static final String GAME_DIR_PROPERTY = "host.gameDir";

    private Map<String, Mod> mods; // by id, in class path order
    private final Map<String, List<Object>> entrypoints = new HashMap<>();

    private FabricLoaderImpl() {
    }

    private synchronized Map<String, Mod> mods() {
        if (mods == null) mods = discover();
        return mods;
    }

    private static Map<String, Mod> discover() {
        Map<String, Mod> found = new LinkedHashMap<>();
        Set<String> seen = new HashSet<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
                if (!seen.add(url.toString())) continue;
                Mod mod = read(url);
                if (found.putIfAbsent(mod.id, mod) != null) System.err.println("[FabricLoader] Duplicate mod id " + mod.id + " at " + url);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to discover mods", e);
        }
        return Collections.unmodifiableMap(found);
    }

    private static Mod read(URL url) throws IOException {
        JsonObject json;
        try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(in).getAsJsonObject();
        }
        Path root;
        String s = url.toString();
        try {
            if (s.startsWith("jar:")) {
                Path jar = Path.of(java.net.URI.create(s.substring(4, s.indexOf("!/"))));
                root = FileSystems.newFileSystem(jar).getPath("/");
            } else {
                root = Path.of(url.toURI()).getParent();
            }
        } catch (java.net.URISyntaxException e) {
            throw new IOException("Bad mod location " + url, e);
        }
        Map<String, List<String>> entries = new HashMap<>();
        if (json.get("entrypoints") instanceof JsonObject eps) {
            for (Map.Entry<String, JsonElement> e : eps.entrySet()) {
                List<String> names = entries.computeIfAbsent(e.getKey(), k -> new ArrayList<>());
                for (JsonElement el : e.getValue().getAsJsonArray()) {
                    names.add(el.isJsonObject() ? el.getAsJsonObject().get("value").getAsString() : el.getAsString());
                }
            }
        }
        List<String> mixins = new ArrayList<>();
        if (json.get("mixins") instanceof JsonArray array) {
            for (JsonElement el : array) {
                if (!el.isJsonObject()) {
                    mixins.add(el.getAsString());
                    continue;
                }
                JsonObject o = el.getAsJsonObject();
                String env = o.has("environment") ? o.get("environment").getAsString() : "*";
                if (env.equals("*") || env.equals("client")) mixins.add(o.get("config").getAsString());
            }
        }
        String version = json.has("version") ? json.get("version").getAsString() : "0.0.0";
        return new Mod(json.get("id").getAsString(), SemanticVersionImpl.of(version), root, entries, mixins);
    }

    @Override
    public Path getGameDir() {
        Path dir = Path.of(System.getProperty(GAME_DIR_PROPERTY, ".")).toAbsolutePath().normalize();
        return createDirectories(dir);
    }

    @Override
    public Path getConfigDir() {
        return createDirectories(getGameDir().resolve("config"));
    }

    private static Path createDirectories(Path dir) {
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create " + dir, e);
        }
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods().get(id));
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods().containsKey(id);
    }

    @Override
    public Collection<ModContainer> getAllMods() {
        return Collections.unmodifiableCollection(mods().values());
    }

    /** Every client-side mixin config named by every mod, in discovery order. */
    public List<String> getMixinConfigs() {
        List<String> all = new ArrayList<>();
        for (Mod mod : mods().values()) all.addAll(mod.mixins);
        return all;
    }

    @Override
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<Object> instances;
        synchronized (entrypoints) {
            instances = entrypoints.get(key);
            if (instances == null) {
                instances = new ArrayList<>();
                for (Mod mod : mods().values()) {
                    for (String name : mod.entrypoints.getOrDefault(key, List.of())) {
                        try {
                            Class<?> c = Class.forName(name, true, ClassLoader.getSystemClassLoader());
                            instances.add(c.getDeclaredConstructor().newInstance());
                        } catch (ReflectiveOperationException e) {
                            throw new RuntimeException("Cannot create entrypoint " + name + " of mod " + mod.id, e);
                        }
                    }
                }
                entrypoints.put(key, instances);
            }
        }
        List<T> result = new ArrayList<>();
        for (Object o : instances) result.add(type.cast(o));
        return result;
    }

    /** Calls every entrypoint of the key, e.g. {@code invokeEntrypoints("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient)}. */
    public <T> void invokeEntrypoints(String key, Class<T> type, Consumer<? super T> call) {
        for (T entrypoint : getEntrypoints(key, type)) call.accept(entrypoint);
    }

    private record Mod(String id, Version version, Path root, Map<String, List<String>> entrypoints, List<String> mixins)
            implements ModContainer, ModMetadata {
        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public List<Path> getRootPaths() {
            return List.of(root);
        }

        @Override
        public Optional<Path> findPath(String file) {
            Path path = root.resolve(file);
            return Files.exists(path) ? Optional.of(path) : Optional.empty();
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public Version getVersion() {
            return version;
        }
    }
}
