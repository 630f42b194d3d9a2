// Stand-in for Sodium: writes chunk vertices into a mesh buffer; Vertex is one vertex being built.
package net.caffeinemc.mods.sodium.client.render.chunk.vertex.format;

import java.nio.ByteBuffer;

public interface ChunkVertexEncoder {
    /** Bytes per vertex of {@link #DEFAULT}: position, colour, texture coordinates, light. */
    int STRIDE = 28;

    ChunkVertexEncoder DEFAULT = (buffer, vertex) -> buffer.putFloat(vertex.x).putFloat(vertex.y).putFloat(vertex.z)
        .putInt(vertex.color).putFloat(vertex.u).putFloat(vertex.v).putInt(vertex.light);

    /** Writes the vertex at the buffer's position, advancing it by STRIDE bytes. */
    void write(ByteBuffer buffer, Vertex vertex);

    /** Positions are relative to the section's origin; color is ARGB; light is packed sky << 20 | block << 4. */
    final class Vertex {
        public float x;
        public float y;
        public float z;
        public int color;
        public float u;
        public float v;
        public int light;

        public static Vertex[] uninitializedQuad() {
            return new Vertex[] {new Vertex(), new Vertex(), new Vertex(), new Vertex()};
        }
    }
}
