package cz.gartadex.notlighting.compat;

import cz.gartadex.notlighting.render.TerrainTagContext;

import net.caffeinemc.mods.sodium.client.render.chunk.vertex.format.ChunkVertexEncoder;

public final class SodiumVertexTagger {

    private SodiumVertexTagger() {
    }

    /** Writes the current terrain material tags into the vertices' colours when Sodium support
     *  is active and there is a material to tag. */
    public static void tag(ChunkVertexEncoder.Vertex[] vertices) {
        // Returns before reading the tag context when Sodium support is inactive.
        if (!SodiumCompat.isActive()) {
            return;
        }

        TerrainTagContext ctx = TerrainTagContext.get();
        if (ctx.blockMaterial == 0 && ctx.fluidMaterial == 0) {
            return;
        }

        // Rewrites each vertex colour in place; the tag can differ per vertex because it also
        // depends on y.
        for (ChunkVertexEncoder.Vertex vertex : vertices) {
            vertex.color = ctx.tag(vertex.color, vertex.y);
        }
    }
}
