// Stand-in for Sodium: the vertices one section's meshing writes, by pass and by facing.
package net.caffeinemc.mods.sodium.client.render.chunk.compile;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import net.caffeinemc.mods.sodium.client.model.quad.properties.ModelQuadFacing;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.caffeinemc.mods.sodium.client.render.chunk.translucent_sorting.TranslucentGeometryCollector;
import net.caffeinemc.mods.sodium.client.render.chunk.vertex.format.ChunkVertexEncoder;

/**
 * Vertices are kept in heap int lists, with positions and texture coordinates as raw float bits,
 * whereas Sodium encodes each vertex into native buffers in its compact vertex format.
 */
public class ChunkBuildBuffers {
    /** STRIDE / 4 ints per vertex: x, y, z, colour, u, v, light. */
    private final IntArrayList[] vertices = new IntArrayList[3 * 7];
    private final TranslucentGeometryCollector collector = new TranslucentGeometryCollector();

    public ChunkBuildBuffers() { for (int i = 0; i < vertices.length; i++) vertices[i] = new IntArrayList(); }

    public void writeQuad(TerrainRenderPass pass, ModelQuadFacing facing, ChunkVertexEncoder.Vertex[] quad) {
        if (pass == TerrainRenderPass.TRANSLUCENT) collector.appendQuad(quad, facing, collector.getQuadCount());
        IntArrayList out = vertices[pass.ordinal() * 7 + facing.ordinal()];
        for (ChunkVertexEncoder.Vertex v : quad) {
            out.addElements(out.size(), new int[] {Float.floatToIntBits(v.x), Float.floatToIntBits(v.y),
                Float.floatToIntBits(v.z), v.color, Float.floatToIntBits(v.u), Float.floatToIntBits(v.v), v.light});
        }
    }

    public int getVertexCount(TerrainRenderPass pass, ModelQuadFacing facing) { return vertices[pass.ordinal() * 7 + facing.ordinal()].size() / 7; }

    public boolean hasGeometry() {
        for (IntArrayList list : vertices) if (!list.isEmpty()) return true;
        return false;
    }

    public void appendTo(TerrainRenderPass pass, IntArrayList out) { for (int f = 0; f < 7; f++) out.addAll(vertices[pass.ordinal() * 7 + f]); }
}
