// Stand-in for Sodium: the level's render regions, kept meshed, and each frame's render lists of the
// visible sections that have geometry.
package net.caffeinemc.mods.sodium.client.render.chunk;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.caffeinemc.mods.sodium.client.render.chunk.lists.ChunkRenderList;
import net.caffeinemc.mods.sodium.client.render.chunk.lists.SortedRenderLists;
import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegion;
import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegionManager;
import net.caffeinemc.mods.sodium.client.render.viewport.CameraTransform;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

public class RenderSectionManager {
    private final Level level;
    private final DefaultChunkRenderer chunkRenderer = new DefaultChunkRenderer();
    public final RenderRegionManager regions = new RenderRegionManager();
    private SortedRenderLists renderLists = SortedRenderLists.empty();
    /** The camera section the cached batches were culled for. */
    private int cameraSectionX = Integer.MIN_VALUE;
    private int cameraSectionY;
    private int cameraSectionZ;

    /** Loads every section of the level's loaded chunks. */
    public RenderSectionManager(Level level) {
        this.level = level;
        for (LevelChunk chunk : level.loadedChunks()) {
            for (int sy = level.getMinY() >> 4; sy <= level.getMaxY() >> 4; sy++) regions.load(chunk.x, sy, chunk.z);
        }
    }

    public DefaultChunkRenderer getChunkRenderer() {
        return chunkRenderer;
    }

    public SortedRenderLists getRenderLists() {
        return renderLists;
    }

    public void scheduleRebuild(int sectionX, int sectionY, int sectionZ) {
        RenderRegion region = regions.get(sectionX, sectionY, sectionZ);
        if (region != null) region.markDirty(RenderRegion.sectionIndex(sectionX, sectionY, sectionZ));
    }

    /**
     * Meshes what changed and lists the visible sections with geometry. A region's cached batches are
     * dropped when its list changed or the camera entered another section (face culling depends on it).
     */
    public void update(List<SectionRenderDispatcher.RenderSection> visibleSections, CameraTransform camera) {
        for (SectionRenderDispatcher.RenderSection section : visibleSections) {
            BlockPos origin = section.getRenderOrigin();
            regions.load(origin.getX() >> 4, origin.getY() >> 4, origin.getZ() >> 4);
        }
        for (RenderRegion region : regions.getLoadedRegions()) region.rebuildDirtySections(level);

        SortedRenderLists.Builder builder = new SortedRenderLists.Builder();
        for (SectionRenderDispatcher.RenderSection section : visibleSections) {
            BlockPos origin = section.getRenderOrigin();
            int sx = origin.getX() >> 4, sy = origin.getY() >> 4, sz = origin.getZ() >> 4;
            RenderRegion region = regions.get(sx, sy, sz);
            int id = RenderRegion.sectionIndex(sx, sy, sz);
            if ((region.getSectionFlags(id) & RenderRegion.FLAG_HAS_GEOMETRY) != 0) builder.add(region, id);
        }
        SortedRenderLists lists = builder.build(camera);

        boolean cameraMoved = camera.sectionX() != cameraSectionX || camera.sectionY() != cameraSectionY
            || camera.sectionZ() != cameraSectionZ;
        cameraSectionX = camera.sectionX();
        cameraSectionY = camera.sectionY();
        cameraSectionZ = camera.sectionZ();
        Map<RenderRegion, ChunkRenderList> previous = new IdentityHashMap<>();
        for (Iterator<ChunkRenderList> it = renderLists.iterator(false); it.hasNext(); ) {
            ChunkRenderList list = it.next();
            previous.put(list.getRegion(), list);
        }
        for (Iterator<ChunkRenderList> it = lists.iterator(false); it.hasNext(); ) {
            ChunkRenderList list = it.next();
            ChunkRenderList before = previous.get(list.getRegion());
            if (cameraMoved || before == null || !before.hasSameSections(list)) list.getRegion().clearAllCachedBatches();
        }
        renderLists = lists;
    }

    public void destroy() {
        regions.delete();
        renderLists = SortedRenderLists.empty();
    }
}
