// Stand-in for Sodium: 8x4x8 chunk sections drawn together: meshes, a vertex buffer and batches per pass.
package net.caffeinemc.mods.sodium.client.render.chunk.region;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.BitSet;

import net.caffeinemc.mods.sodium.client.gpu.device.batch.MultiDrawBatch;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.ChunkBuildBuffers;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.tasks.ChunkBuilderMeshingTask;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class RenderRegion {
    /** Region coordinates: a section's coordinates divided by 8, 4 and 8. */
    private final int x, y, z;
    private final ChunkBuildBuffers[] meshes = new ChunkBuildBuffers[256];
    private final BitSet dirty = new BitSet();
    private final int[][] baseVertex = new int[3][256];
    private final GpuBuffer[] vertexBuffers = new GpuBuffer[3];
    private final MultiDrawBatch[] cachedBatches = new MultiDrawBatch[3];

    public RenderRegion(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** x in bits 5..7, z in bits 2..4, y in bits 0..1. */
    public static int sectionIndex(int x, int y, int z) { return (x & 7) << 5 | (z & 7) << 2 | (y & 3); }
    public int getChunkX() { return x << 3; }
    public int getChunkY() { return y << 2; }
    public int getChunkZ() { return z << 3; }
    public int getOriginX() { return x << 7; }
    public int getOriginZ() { return z << 7; }

    /** Bit 1: the section has geometry. */
    public int getSectionFlags(int id) { return meshes[id] != null && meshes[id].hasGeometry() ? 1 : 0; }
    public void markDirty(int id) { dirty.set(id); }

    public void rebuildDirtySections(Level level) {
        if (dirty.isEmpty()) return;
        // Meshes the dirty sections at once on the calling thread; Sodium hands rebuilds to its
        // chunk builder's worker threads.
        dirty.stream().forEach(id -> meshes[id] = new ChunkBuilderMeshingTask(level, getChunkX() + (id >> 5),
            getChunkY() + (id & 3), getChunkZ() + (id >> 2 & 7)).execute());
        dirty.clear();
        for (TerrainRenderPass pass : TerrainRenderPass.values()) {
            int p = pass.ordinal();
            // Each rebuild replaces and re-uploads the whole buffer of every pass; Sodium keeps
            // per-region buffer arenas and uploads only the rebuilt sections.
            if (vertexBuffers[p] != null) vertexBuffers[p].close();
            IntArrayList data = new IntArrayList();
            for (int id = 0; id < 256; id++) {
                baseVertex[p][id] = data.size() / 7;
                if (meshes[id] != null) meshes[id].appendTo(pass, data);
            }
            ByteBuffer bytes = ByteBuffer.allocate(data.size() * 4);
            bytes.asIntBuffer().put(data.toIntArray());
            vertexBuffers[p] = data.isEmpty() ? null
                : RenderSystem.getDevice().createBuffer(() -> "Sodium region " + pass, GpuBuffer.USAGE_VERTEX, bytes);
        }
    }

    public @Nullable GpuBuffer getVertexBuffer(TerrainRenderPass pass) { return vertexBuffers[pass.ordinal()]; }
    public ChunkBuildBuffers getMesh(int id) { return meshes[id]; }
    public int getBaseVertex(TerrainRenderPass pass, int id) { return baseVertex[pass.ordinal()][id]; }
    public @Nullable MultiDrawBatch getCachedBatch(TerrainRenderPass pass) { return cachedBatches[pass.ordinal()]; }
    public void setCachedBatch(TerrainRenderPass pass, MultiDrawBatch batch) { cachedBatches[pass.ordinal()] = batch; }
    public void clearAllCachedBatches() { Arrays.fill(cachedBatches, null); }
    public void delete() { for (GpuBuffer buffer : vertexBuffers) if (buffer != null) buffer.close(); }
}
