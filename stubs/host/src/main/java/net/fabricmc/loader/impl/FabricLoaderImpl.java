// Stand-in for Fabric Loader: finds mods by their fabric.mod.json on the class path.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    /** The mods by id, in class path order; public so that a test can stand another container in for a mod. */
    public final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final List<Mod> found = new ArrayList<>();

    private FabricLoaderImpl() {
        try {
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
                JsonObject json;
                try (InputStream in = url.openStream()) {
                    json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                }
                URI uri = url.toURI();
                Path root = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()).getPath("/") : Path.of(uri).getParent();
                Map<String, List<String>> entrypoints = new LinkedHashMap<>();
                // Only plain class-name strings are read, not the object or method-reference
                // entries that Fabric Loader also accepts.
                if (json.get("entrypoints") instanceof JsonObject e) e.entrySet().forEach(p -> entrypoints.put(p.getKey(), strings(p.getValue())));
                // A version that is not semantic makes discovery throw here, where Fabric Loader
                // would keep it as a plain string version.
                Mod mod = new Mod(json.get("id").getAsString(), new SemanticVersionImpl(json.get("version").getAsString()), root,
                    entrypoints, json.has("mixins") ? strings(json.get("mixins")) : List.of());
                found.add(mod);
                mods.putIfAbsent(mod.id, mod);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot discover mods", e);
        }
    }

    private static List<String> strings(JsonElement array) {
        return array.getAsJsonArray().asList().stream().map(JsonElement::getAsString).toList();
    }

    /** host.gameDir, or the current folder. */
    @Override public Path getGameDir() { return createDirectories(Path.of(System.getProperty("host.gameDir", ".")).toAbsolutePath().normalize()); }
    @Override public Path getConfigDir() { return createDirectories(getGameDir().resolve("config")); }
    @Override public Optional<ModContainer> getModContainer(String id) { return Optional.ofNullable(mods.get(id)); }
    @Override public boolean isModLoaded(String id) { return mods.containsKey(id); }
    @Override public Collection<ModContainer> getAllMods() { return Collections.unmodifiableCollection(mods.values()); }

    private static Path createDirectories(Path dir) {
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Every mixin config named by every mod. */
    public List<String> getMixinConfigs() { return found.stream().flatMap(mod -> mod.mixins.stream()).toList(); }

    /** A new instance of each entrypoint class of the key. */
    @Override
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        // Each call builds new instances, while Fabric Loader creates each entrypoint once and
        // hands back the same object on later calls.
        for (String name : found.stream().flatMap(mod -> mod.entrypoints.getOrDefault(key, List.of()).stream()).toList()) {
            try {
                result.add(type.cast(Class.forName(name).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create entrypoint " + name, e);
            }
        }
        return result;
    }

    public <T> void invokeEntrypoints(String key, Class<T> type, Consumer<? super T> call) {
        // The first exception stops the remaining calls, while Fabric Loader calls every
        // entrypoint and throws the collected failures at the end.
        getEntrypoints(key, type).forEach(call);
    }

    private record Mod(String id, Version version, Path root, Map<String, List<String>> entrypoints, List<String> mixins)
            implements ModContainer, ModMetadata {
        @Override public ModMetadata getMetadata() { return this; }
        @Override public List<Path> getRootPaths() { return List.of(root); }
        @Override public Optional<Path> findPath(String file) { return Optional.of(root.resolve(file)).filter(Files::exists); }
        @Override public String getId() { return id; }
        @Override public Version getVersion() { return version; }
    }
}
