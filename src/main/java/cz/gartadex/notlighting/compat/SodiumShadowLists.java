/*
 * Temporarily points Sodium's chunk renderer at the sections that can reach the shadow map, so
 * that Sodium prepares draw batches for them, and then puts the camera's render lists back. begin
 * collects those sections, swaps them in as the render lists, and has Sodium prepare them while
 * ShadowRenderer's preparing flag is set. end undoes the swap and prepares the camera's batches
 * again. Each non-null State from begin has to be passed to end, or Sodium is left holding the
 * shadow lists.
 */
package cz.gartadex.notlighting.compat;

import cz.gartadex.notlighting.mixin.sodium.RenderSectionManagerAccessor;
import cz.gartadex.notlighting.mixin.sodium.SodiumChunkSectionAccessor;
import cz.gartadex.notlighting.mixin.sodium.SodiumWorldRendererAccessor;
import cz.gartadex.notlighting.mixin.sodium.SortedRenderListsAccessor;
import cz.gartadex.notlighting.render.ShadowRenderer;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.ChunkRenderMatrices;
import net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager;
import net.caffeinemc.mods.sodium.client.render.chunk.lists.ChunkRenderList;
import net.caffeinemc.mods.sodium.client.render.chunk.lists.SortedRenderLists;
import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegion;
import net.caffeinemc.mods.sodium.client.util.SodiumChunkSection;
import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;

public final class SodiumShadowLists {

    private SodiumShadowLists() {
    }

    /**
     * Everything end needs to restore the camera view: the camera's own lists, the matrices and
     * camera position to prepare them with again, and the shadow lists whose regions' batches must
     * be cleared.
     */
    public static final class State {

        private final SodiumWorldRenderer renderer;

        private final RenderSectionManager manager;

        private final SortedRenderLists cameraLists;

        private final ObjectArrayList<ChunkRenderList> lists;

        private final ChunkRenderMatrices matrices;

        private final double x;

        private final double y;

        private final double z;

        private State(SodiumWorldRenderer renderer, RenderSectionManager manager,
                      SortedRenderLists cameraLists, ObjectArrayList<ChunkRenderList> lists,
                      ChunkRenderMatrices matrices,
                      double x, double y, double z) {
            this.renderer = renderer;
            this.manager = manager;
            this.cameraLists = cameraLists;
            this.lists = lists;
            this.matrices = matrices;
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /** Swaps Sodium's render lists for the sections that may reach the shadow map and prepares
     *  their batches, clearing the regions' cached batches first. Returns null when the sections
     *  are not Sodium's or Sodium's renderer is not there. */
    public static State begin(ChunkSectionsToRender render, double cameraX, double cameraY,
                              double cameraZ) {
        if (!((Object) render instanceof SodiumChunkSection section)) {
            return null;
        }

        SodiumWorldRenderer renderer = SodiumWorldRenderer.instanceNullable();
        if (renderer == null) {
            return null;
        }
        RenderSectionManager manager = ((SodiumWorldRendererAccessor) renderer)
            .notlighting$getRenderSectionManager();
        if (manager == null) {
            return null;
        }

        ChunkRenderMatrices matrices = ((SodiumChunkSectionAccessor) section).notlighting$getMatrices();
        SortedRenderLists cameraLists = ((RenderSectionManagerAccessor) manager).notlighting$getRenderLists();

        // Collect the sections of loaded regions that may reach the shadow map.
        ObjectArrayList<ChunkRenderList> lists = new ObjectArrayList<>();
        for (RenderRegion region : manager.regions.getLoadedRegions()) {
            int rx = region.getChunkX(), ry = region.getChunkY(), rz = region.getChunkZ();
            // A whole region is skipped when ShadowRenderer rules it out, using a region size of 8
            // by 4 by 8 sections.
            if (!ShadowRenderer.regionMayReachMap(rx, ry, rz, 8, 4, 8)) {
                continue;
            }
            ChunkRenderList list = null;
            // A region holds 8 × 4 × 8 = 256 sections; ids whose lowest flag bit is clear are
            // passed over.
            for (int id = 0; id < 256; id++) {
                if ((region.getSectionFlags(id) & 1) == 0) {
                    continue;
                }
                // The id packs x in bits 5 to 7, z in bits 2 to 4 and y in bits 0 to 1; id 45
                // gives offsets x 1, y 1 and z 3 from the region's origin.
                if (!ShadowRenderer.sectionReachesMap(rx + (id >> 5 & 7), ry + (id & 3), rz + (id >> 2 & 7))) {
                    continue;
                }
                // The list is created at the first matching section, so a region with no matching
                // section adds no list.
                if (list == null) {
                    list = new ChunkRenderList(region);
                }
                list.add(id);
            }
            if (list != null) {
                lists.add(list);
            }
        }

        SortedRenderLists shadowLists = SortedRenderListsAccessor.notlighting$create(lists);
        State state = new State(renderer, manager, cameraLists, lists, matrices, cameraX, cameraY, cameraZ);

        // Without this, batches cached from an earlier preparation could be reused instead of
        // being rebuilt for the shadow lists.
        for (ChunkRenderList list : lists) {
            list.getRegion().clearAllCachedBatches();
        }
        ((RenderSectionManagerAccessor) manager).notlighting$setRenderLists(shadowLists);
        // The flag is on only for this prepare call; the finally block clears it on both the
        // normal and the failing path.
        ShadowRenderer.setPreparingShadowBatches(true);
        try {
            renderer.prepareChunkRendering(matrices, cameraX, cameraY, cameraZ);
        } catch (RuntimeException e) {
            // On failure the flag is cleared and the camera lists are restored before rethrowing,
            // so Sodium is not left holding the shadow lists and its camera batches are not
            // prepared as shadow batches.
            ShadowRenderer.setPreparingShadowBatches(false);
            end(state);
            throw e;
        } finally {
            ShadowRenderer.setPreparingShadowBatches(false);
        }
        // Sodium now holds the shadow lists and their prepared batches until end is called with
        // this state.
        return state;
    }

    public static void end(State state) {
        // Accepts null so that begin's result can be passed straight through, including when begin
        // returned null.
        if (state == null) {
            return;
        }
        ((RenderSectionManagerAccessor) state.manager).notlighting$setRenderLists(state.cameraLists);
        // Clear the shadow batches before the camera's lists are prepared again.
        for (ChunkRenderList list : state.lists) {
            list.getRegion().clearAllCachedBatches();
        }
        // Prepares the camera's batches again, using the matrices and camera position saved in
        // begin.
        state.renderer.prepareChunkRendering(state.matrices, state.x, state.y, state.z);
    }
}
