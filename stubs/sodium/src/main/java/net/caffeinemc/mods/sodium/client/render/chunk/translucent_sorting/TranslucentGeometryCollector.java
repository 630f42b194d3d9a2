// Stand-in for Sodium: gathers a section's translucent quads (their centres and facings) for sorting.
package net.caffeinemc.mods.sodium.client.render.chunk.translucent_sorting;

import it.unimi.dsi.fastutil.floats.FloatArrayList;

import net.caffeinemc.mods.sodium.client.model.quad.properties.ModelQuadFacing;
import net.caffeinemc.mods.sodium.client.render.chunk.vertex.format.ChunkVertexEncoder;

public class TranslucentGeometryCollector {
    /** x, y, z of each accepted quad's centre, in the order given. */
    private final FloatArrayList centres = new FloatArrayList();

    /** Records the quad; returns false, and records nothing, for a quad without area. */
    public boolean appendQuad(ChunkVertexEncoder.Vertex[] vertices, ModelQuadFacing facing, int order) {
        ChunkVertexEncoder.Vertex a = vertices[0], b = vertices[1], c = vertices[2], d = vertices[3];
        // Half the cross product of the diagonals is the quad's area.
        float ux = c.x - a.x, uy = c.y - a.y, uz = c.z - a.z;
        float vx = d.x - b.x, vy = d.y - b.y, vz = d.z - b.z;
        float cx = uy * vz - uz * vy, cy = uz * vx - ux * vz, cz = ux * vy - uy * vx;
        if (cx * cx + cy * cy + cz * cz < 1.0E-8F) return false;
        if (order * 3 != centres.size()) throw new IllegalArgumentException("quad " + order + " out of order");
        centres.add((a.x + b.x + c.x + d.x) * 0.25F);
        centres.add((a.y + b.y + c.y + d.y) * 0.25F);
        centres.add((a.z + b.z + c.z + d.z) * 0.25F);
        return true;
    }

    public int getQuadCount() {
        return centres.size() / 3;
    }
}
