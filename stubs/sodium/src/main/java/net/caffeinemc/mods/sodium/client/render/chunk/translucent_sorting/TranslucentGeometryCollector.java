// Stand-in for Sodium: gathers a section's translucent quads for sorting; here it only counts them.
package net.caffeinemc.mods.sodium.client.render.chunk.translucent_sorting;

import net.caffeinemc.mods.sodium.client.model.quad.properties.ModelQuadFacing;
import net.caffeinemc.mods.sodium.client.render.chunk.vertex.format.ChunkVertexEncoder;

public class TranslucentGeometryCollector {
    private int quads;

    public boolean appendQuad(ChunkVertexEncoder.Vertex[] vertices, ModelQuadFacing facing, int order) {
        quads++;
        return true;
    }

    public int getQuadCount() { return quads; }
}
