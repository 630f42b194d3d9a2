// Stand-in for Sodium: the vertex data one section's meshing writes, by pass and by facing.
package net.caffeinemc.mods.sodium.client.render.chunk.compile;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.caffeinemc.mods.sodium.client.model.quad.properties.ModelQuadFacing;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.caffeinemc.mods.sodium.client.render.chunk.translucent_sorting.TranslucentGeometryCollector;
import net.caffeinemc.mods.sodium.client.render.chunk.vertex.format.ChunkVertexEncoder;

public class ChunkBuildBuffers {
    /** A section's mesh for one pass: vertices grouped by facing, in ModelQuadFacing order. */
    public record Mesh(byte[] vertexData, int[] facingVertexCounts) {
        public int vertexCount() {
            return vertexData.length / ChunkVertexEncoder.STRIDE;
        }
    }

    private final ByteBuffer[][] buffers = new ByteBuffer[TerrainRenderPass.ALL.size()][ModelQuadFacing.COUNT];
    private final TranslucentGeometryCollector collector = new TranslucentGeometryCollector();
    private final ChunkVertexEncoder encoder = ChunkVertexEncoder.DEFAULT;

    /** Adds a quad; translucent quads go through the collector first, which may drop them. */
    public void writeQuad(TerrainRenderPass pass, ModelQuadFacing facing, ChunkVertexEncoder.Vertex[] quad) {
        if (pass.isTranslucent() && !collector.appendQuad(quad, facing, collector.getQuadCount())) return;
        ByteBuffer buffer = buffers[pass.index()][facing.ordinal()];
        int needed = quad.length * ChunkVertexEncoder.STRIDE;
        if (buffer == null || buffer.remaining() < needed) {
            ByteBuffer grown = ByteBuffer.allocate(Math.max(4096, buffer == null ? needed : buffer.capacity() * 2))
                .order(ByteOrder.LITTLE_ENDIAN);
            if (buffer != null) grown.put(buffer.flip());
            buffers[pass.index()][facing.ordinal()] = buffer = grown;
        }
        for (ChunkVertexEncoder.Vertex vertex : quad) encoder.write(buffer, vertex);
    }

    public TranslucentGeometryCollector getTranslucentCollector() {
        return collector;
    }

    /** The meshes by pass index; null for a pass with no vertices. */
    public Mesh[] build() {
        Mesh[] meshes = new Mesh[buffers.length];
        for (int pass = 0; pass < buffers.length; pass++) {
            int total = 0;
            for (ByteBuffer buffer : buffers[pass]) total += buffer == null ? 0 : buffer.position();
            if (total == 0) continue;
            byte[] data = new byte[total];
            int[] counts = new int[ModelQuadFacing.COUNT];
            int offset = 0;
            for (int facing = 0; facing < counts.length; facing++) {
                ByteBuffer buffer = buffers[pass][facing];
                if (buffer == null) continue;
                buffer.get(0, data, offset, buffer.position());
                offset += buffer.position();
                counts[facing] = buffer.position() / ChunkVertexEncoder.STRIDE;
            }
            meshes[pass] = new Mesh(data, counts);
        }
        return meshes;
    }
}
