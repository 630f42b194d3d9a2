// Stand-in for Sodium: the chunk vertex format; Vertex is one vertex being built.
package net.caffeinemc.mods.sodium.client.render.chunk.vertex.format;

public interface ChunkVertexEncoder {
    /** Positions are relative to the section's origin; color is ARGB; light is sky << 20 | block << 4. */
    final class Vertex {
        public float x, y, z;
        public int color;
        public float u, v;
        public int light;

        public static Vertex[] uninitializedQuad() {
            return new Vertex[] {new Vertex(), new Vertex(), new Vertex(), new Vertex()};
        }
    }
}
