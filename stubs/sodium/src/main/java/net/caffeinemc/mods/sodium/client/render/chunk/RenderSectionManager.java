// Stand-in for Sodium: the level's render regions, kept meshed, and each frame's render lists.
package net.caffeinemc.mods.sodium.client.render.chunk;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.caffeinemc.mods.sodium.client.render.chunk.lists.ChunkRenderList;
import net.caffeinemc.mods.sodium.client.render.chunk.lists.SortedRenderLists;
import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegion;
import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegionManager;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Meshing here runs synchronously inside update, on the calling thread, for every dirty section,
 * and visibility is taken from the given list; Sodium builds meshes on worker threads and runs its
 * own visibility search.
 */
public class RenderSectionManager {
    private final Level level;
    private final DefaultChunkRenderer chunkRenderer = new DefaultChunkRenderer();
    public final RenderRegionManager regions = new RenderRegionManager();
    private SortedRenderLists renderLists = SortedRenderLists.of(List.of());

    public RenderSectionManager(Level level) {
        this.level = level;
        for (LevelChunk chunk : level.loadedChunks()) {
            for (int y = level.getMinY() >> 4; y <= level.getMaxY() >> 4; y++) {
                regions.create(chunk.x, y, chunk.z).markDirty(RenderRegion.sectionIndex(chunk.x, y, chunk.z));
            }
        }
    }

    public DefaultChunkRenderer getChunkRenderer() { return chunkRenderer; }
    public SortedRenderLists getRenderLists() { return renderLists; }

    public void scheduleRebuild(int x, int y, int z) {
        RenderRegion region = regions.get(x, y, z);
        if (region != null) region.markDirty(RenderRegion.sectionIndex(x, y, z));
    }

    /** Meshes what changed and lists the visible sections with geometry; batches are prepared anew. */
    public void update(List<SectionRenderDispatcher.RenderSection> visibleSections) {
        for (RenderRegion region : regions.getLoadedRegions()) {
            region.rebuildDirtySections(level);
            region.clearAllCachedBatches();
        }
        Map<RenderRegion, ChunkRenderList> lists = new LinkedHashMap<>();
        for (SectionRenderDispatcher.RenderSection section : visibleSections) {
            BlockPos o = section.getRenderOrigin();
            int x = o.getX() >> 4, y = o.getY() >> 4, z = o.getZ() >> 4, id = RenderRegion.sectionIndex(x, y, z);
            RenderRegion region = regions.get(x, y, z);
            if (region != null && (region.getSectionFlags(id) & 1) != 0) lists.computeIfAbsent(region, ChunkRenderList::new).add(id);
        }
        renderLists = SortedRenderLists.of(lists.values());
    }

    public void destroy() { for (RenderRegion region : regions.getLoadedRegions()) region.delete(); }
}
