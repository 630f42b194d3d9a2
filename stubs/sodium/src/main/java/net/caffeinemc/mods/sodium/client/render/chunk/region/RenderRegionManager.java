// Stand-in for Sodium: the render regions of the level's sections, by region position.
package net.caffeinemc.mods.sodium.client.render.chunk.region;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;

public class RenderRegionManager {
    private final Map<List<Integer>, RenderRegion> regions = new HashMap<>();

    public Collection<RenderRegion> getLoadedRegions() { return regions.values(); }

    public @Nullable RenderRegion get(int x, int y, int z) { return regions.get(List.of(x >> 3, y >> 2, z >> 3)); }
    public RenderRegion create(int x, int y, int z) { return regions.computeIfAbsent(List.of(x >> 3, y >> 2, z >> 3), k -> new RenderRegion(x >> 3, y >> 2, z >> 3)); }
}
