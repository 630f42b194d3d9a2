// Stand-in for Minecraft: a resource manager over a list of packs, lowest first.
package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;

public class MultiPackResourceManager implements ResourceManager, AutoCloseable {
    private final List<PackResources> packs;

    public MultiPackResourceManager(List<PackResources> packs) { this.packs = List.copyOf(packs); }

    /**
     * Unlike the game, no pack's filter section hides files from lower packs here; every pack's
     * copy stays visible.
     */
    @Override
    public Optional<Resource> getResource(Identifier location) {
        for (int i = packs.size() - 1; i >= 0; i--) {
            IoSupplier<InputStream> supplier = packs.get(i).getResource(location);
            if (supplier != null) return Optional.of(new Resource(packs.get(i), supplier));
        }
        return Optional.empty();
    }

    @Override
    public List<Resource> getResourceStack(Identifier location) {
        List<Resource> stack = new ArrayList<>();
        for (PackResources pack : packs) {
            IoSupplier<InputStream> supplier = pack.getResource(location);
            if (supplier != null) stack.add(new Resource(pack, supplier));
        }
        return stack;
    }

    @Override
    public Map<Identifier, Resource> listResources(String directory, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new TreeMap<>();
        for (PackResources pack : packs) {
            for (String namespace : pack.getNamespaces()) {
                pack.listResources(namespace, directory, (id, supplier) -> {
                    if (filter.test(id)) found.put(id, new Resource(pack, supplier));
                });
            }
        }
        return found;
    }

    @Override
    public Set<String> getNamespaces() {
        Set<String> namespaces = new TreeSet<>();
        for (PackResources pack : packs) namespaces.addAll(pack.getNamespaces());
        return namespaces;
    }

    @Override
    public Stream<PackResources> listPacks() { return packs.stream(); }

    @Override
    public void close() { packs.forEach(PackResources::close); }
}
