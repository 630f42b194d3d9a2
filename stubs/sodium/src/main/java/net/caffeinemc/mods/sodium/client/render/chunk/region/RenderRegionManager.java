// Stand-in for Sodium: the render regions of the level's loaded sections, by region position.
package net.caffeinemc.mods.sodium.client.render.chunk.region;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Collection;

import org.jspecify.annotations.Nullable;

public class RenderRegionManager {
    private final Long2ObjectOpenHashMap<RenderRegion> regions = new Long2ObjectOpenHashMap<>();

    private static long key(int regionX, int regionY, int regionZ) {
        return ((long) regionX & 0x1FFFFF) << 42 | ((long) regionZ & 0x1FFFFF) << 21 | (regionY & 0x1FFFFF);
    }

    public Collection<RenderRegion> getLoadedRegions() {
        return regions.values();
    }

    /** The region holding the section, or null when none of its sections is loaded. */
    public @Nullable RenderRegion get(int sectionX, int sectionY, int sectionZ) {
        return regions.get(key(sectionX >> 3, sectionY >> 2, sectionZ >> 3));
    }

    /** Loads the section, creating its region when needed; an already loaded section is left as it is. */
    public RenderRegion load(int sectionX, int sectionY, int sectionZ) {
        int rx = sectionX >> 3, ry = sectionY >> 2, rz = sectionZ >> 3;
        RenderRegion region = regions.computeIfAbsent(key(rx, ry, rz), k -> new RenderRegion(rx, ry, rz));
        int id = RenderRegion.sectionIndex(sectionX, sectionY, sectionZ);
        if (!region.isLoaded(id)) region.loadSection(id);
        return region;
    }

    public void delete() {
        for (RenderRegion region : regions.values()) region.delete();
        regions.clear();
    }
}
