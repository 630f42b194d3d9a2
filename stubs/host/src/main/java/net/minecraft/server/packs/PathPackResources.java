// Stand-in for Minecraft: a resource pack read from a folder or the root of a jar file system.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.resources.IoSupplier;

public class PathPackResources implements PackResources {
    private final PackLocationInfo location;
    private final Path assets;

    public PathPackResources(PackLocationInfo location, Path root) {
        this.location = location;
        this.assets = root.resolve("assets");
    }

    public PackLocationInfo location() { return location; }

    private Path resolve(String namespace, String path) {
        Path file = assets.resolve(namespace);
        for (String part : path.split("/")) {
            if (part.isEmpty() || part.equals(".")) continue;
            if (part.equals("..")) return null;
            file = file.resolve(part);
        }
        return file;
    }

    @Override
    public IoSupplier<InputStream> getResource(Identifier id) {
        if (id.getNamespace().contains("/") || id.getNamespace().contains("..")) return null;
        Path file = resolve(id.getNamespace(), id.getPath());
        return file != null && Files.isRegularFile(file) ? () -> Files.newInputStream(file) : null;
    }

    @Override
    public Set<String> getNamespaces() {
        Set<String> namespaces = new TreeSet<>();
        if (!Files.isDirectory(assets)) return namespaces;
        try (Stream<Path> children = Files.list(assets)) {
            // Every folder name under assets is taken as a namespace here. Minecraft skips names
            // with characters outside its allowed namespace set and logs a warning.
            children.filter(Files::isDirectory).forEach(dir -> namespaces.add(stripSlash(dir.getFileName().toString())));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return namespaces;
    }

    @Override
    public void listResources(String namespace, String directory, BiConsumer<Identifier, IoSupplier<InputStream>> output) {
        Path base = resolve(namespace, directory);
        if (base == null || !Files.isDirectory(base)) return;
        String prefix = stripSlash(directory);
        try (Stream<Path> files = Files.walk(base)) {
            files.filter(Files::isRegularFile).sorted().forEach(file -> {
                StringBuilder rel = new StringBuilder(prefix);
                for (Path part : base.relativize(file)) {
                    if (rel.length() > 0) rel.append('/');
                    rel.append(stripSlash(part.toString()));
                }
                output.accept(Identifier.fromNamespaceAndPath(namespace, rel.toString()), () -> Files.newInputStream(file));
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String stripSlash(String name) {
        return name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
    }

    @Override
    public String packId() { return location.id(); }

    @Override
    public void close() { }

    public static class PathResourcesSupplier implements Pack.ResourcesSupplier {
        private final Path root;

        public PathResourcesSupplier(Path root) { this.root = root; }

        @Override
        public PackResources openPrimary(PackLocationInfo location) { return new PathPackResources(location, root); }
    }
}
