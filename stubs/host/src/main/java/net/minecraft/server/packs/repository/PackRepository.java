// Stand-in for Minecraft: the available resource packs and the ordered selection of them (lowest first).
package net.minecraft.server.packs.repository;

import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.packs.PackResources;

public class PackRepository {
    private final Set<RepositorySource> sources;
    private Map<String, Pack> available = Map.of();
    private List<Pack> selected = List.of();
    private boolean loaded;

    /** Kept as an immutable copy, as the game does. */
    public PackRepository(RepositorySource... sources) { this.sources = ImmutableSet.copyOf(sources); }

    /** Rediscovers packs, keeps the still-available selection and adds every required pack. */
    public void reload() {
        Collection<String> previous = getSelectedIds();
        // Packs keep discovery order here; the game sorts the available packs by id.
        Map<String, Pack> found = new LinkedHashMap<>();
        for (RepositorySource source : List.copyOf(sources)) source.loadPacks(pack -> found.put(pack.getId(), pack));
        available = found;
        // The first reload with nothing selected picks every non-required pack here; the game adds
        // only the required packs.
        if (!loaded && previous.isEmpty()) {
            previous = found.values().stream().filter(p -> !p.isRequired()).map(Pack::getId).toList();
        }
        loaded = true;
        setSelected(previous);
    }

    public void setSelected(Collection<String> ids) {
        List<Pack> packs = new ArrayList<>();
        for (String id : new LinkedHashSet<>(ids)) {
            Pack pack = available.get(id);
            if (pack != null) packs.add(pack);
        }
        for (Pack pack : available.values()) {
            if (pack.isRequired() && !packs.contains(pack)) pack.getDefaultPosition().insert(packs, pack);
        }
        selected = List.copyOf(packs);
    }

    public Collection<Pack> getSelectedPacks() { return selected; }
    public Collection<String> getSelectedIds() { return selected.stream().map(Pack::getId).toList(); }
    public Pack getPack(String id) { return available.get(id); }
    public List<PackResources> openAllSelected() { return selected.stream().map(Pack::open).toList(); }
}
