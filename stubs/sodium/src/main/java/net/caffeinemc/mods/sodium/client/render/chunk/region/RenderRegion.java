// Stand-in for Sodium: 8x4x8 chunk sections drawn together: their meshes, one vertex buffer per pass,
// and the draw batches prepared for them.
package net.caffeinemc.mods.sodium.client.render.chunk.region;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.BitSet;

import net.caffeinemc.mods.sodium.client.gpu.device.batch.MultiDrawBatch;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.ChunkBuildBuffers;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.tasks.ChunkBuilderMeshingTask;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.caffeinemc.mods.sodium.client.render.chunk.vertex.format.ChunkVertexEncoder;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class RenderRegion {
    public static final int WIDTH = 8;
    public static final int HEIGHT = 4;
    public static final int LENGTH = 8;
    public static final int SECTION_COUNT = WIDTH * HEIGHT * LENGTH;
    /** Section flag: the section has vertices in some pass. */
    public static final int FLAG_HAS_GEOMETRY = 1;
    /** Section flag: the section has translucent vertices. */
    public static final int FLAG_HAS_TRANSLUCENT = 2;

    private static final int PASSES = TerrainRenderPass.ALL.size();

    /** Region coordinates: the origin section divided by the region's size. */
    private final int x;
    private final int y;
    private final int z;
    private final int[] sectionFlags = new int[SECTION_COUNT];
    private final BitSet loaded = new BitSet(SECTION_COUNT);
    private final BitSet dirty = new BitSet(SECTION_COUNT);
    private final ChunkBuildBuffers.Mesh[][] meshes = new ChunkBuildBuffers.Mesh[PASSES][SECTION_COUNT];
    private final int[][] baseVertex = new int[PASSES][SECTION_COUNT];
    private final GpuBuffer[] vertexBuffers = new GpuBuffer[PASSES];
    private final MultiDrawBatch[] cachedBatches = new MultiDrawBatch[PASSES];

    public RenderRegion(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Section id of the section offsets in the region: x in bits 5..7, z in bits 2..4, y in bits 0..1. */
    public static int sectionIndex(int x, int y, int z) {
        return (x & 7) << 5 | (z & 7) << 2 | (y & 3);
    }

    public int getChunkX() {
        return x * WIDTH;
    }

    public int getChunkY() {
        return y * HEIGHT;
    }

    public int getChunkZ() {
        return z * LENGTH;
    }

    public int getOriginX() {
        return getChunkX() << 4;
    }

    public int getOriginZ() {
        return getChunkZ() << 4;
    }

    public int getSectionFlags(int id) {
        return sectionFlags[id];
    }

    public boolean isLoaded(int id) {
        return loaded.get(id);
    }

    /** A section of the level in this region; it is meshed by the next rebuild. */
    public void loadSection(int id) {
        loaded.set(id);
        dirty.set(id);
    }

    public void markDirty(int id) {
        if (loaded.get(id)) dirty.set(id);
    }

    /** Meshes the dirty sections, then uploads the region again. */
    public void rebuildDirtySections(Level level) {
        if (dirty.isEmpty()) return;
        for (int id = dirty.nextSetBit(0); id >= 0; id = dirty.nextSetBit(id + 1)) {
            ChunkBuildBuffers buffers = new ChunkBuilderMeshingTask(level,
                getChunkX() + (id >> 5 & 7), getChunkY() + (id & 3), getChunkZ() + (id >> 2 & 7)).execute();
            ChunkBuildBuffers.Mesh[] built = buffers.build();
            int flags = buffers.getTranslucentCollector().getQuadCount() > 0 ? FLAG_HAS_TRANSLUCENT : 0;
            for (int pass = 0; pass < PASSES; pass++) {
                meshes[pass][id] = built[pass];
                if (built[pass] != null) flags |= FLAG_HAS_GEOMETRY;
            }
            sectionFlags[id] = flags;
        }
        dirty.clear();
        upload();
    }

    /** One vertex buffer per pass holding every section's mesh; the cached batches point into the old ones. */
    private void upload() {
        clearAllCachedBatches();
        for (int pass = 0; pass < PASSES; pass++) {
            if (vertexBuffers[pass] != null) vertexBuffers[pass].close();
            vertexBuffers[pass] = null;
            int bytes = 0;
            for (ChunkBuildBuffers.Mesh mesh : meshes[pass]) bytes += mesh == null ? 0 : mesh.vertexData().length;
            if (bytes == 0) continue;
            ByteBuffer data = ByteBuffer.allocate(bytes);
            for (int id = 0; id < SECTION_COUNT; id++) {
                ChunkBuildBuffers.Mesh mesh = meshes[pass][id];
                baseVertex[pass][id] = data.position() / ChunkVertexEncoder.STRIDE;
                if (mesh != null) data.put(mesh.vertexData());
            }
            String label = "Sodium region " + x + " " + y + " " + z + " " + TerrainRenderPass.ALL.get(pass).id();
            vertexBuffers[pass] = RenderSystem.getDevice().createBuffer(() -> label, GpuBuffer.USAGE_VERTEX, data.flip());
        }
    }

    public @Nullable GpuBuffer getVertexBuffer(TerrainRenderPass pass) {
        return vertexBuffers[pass.index()];
    }

    public ChunkBuildBuffers.@Nullable Mesh getMesh(TerrainRenderPass pass, int id) {
        return meshes[pass.index()][id];
    }

    /** The first vertex of the section's mesh in the pass's vertex buffer. */
    public int getBaseVertex(TerrainRenderPass pass, int id) {
        return baseVertex[pass.index()][id];
    }

    public @Nullable MultiDrawBatch getCachedBatch(TerrainRenderPass pass) {
        return cachedBatches[pass.index()];
    }

    public void setCachedBatch(TerrainRenderPass pass, MultiDrawBatch batch) {
        cachedBatches[pass.index()] = batch;
    }

    public void clearAllCachedBatches() {
        Arrays.fill(cachedBatches, null);
    }

    public void delete() {
        clearAllCachedBatches();
        for (GpuBuffer buffer : vertexBuffers) {
            if (buffer != null) buffer.close();
        }
    }

    @Override
    public String toString() {
        return "RenderRegion[" + getChunkX() + ", " + getChunkY() + ", " + getChunkZ() + "]";
    }
}
