// Stand-in for Minecraft's built mesh: the vertices of a BufferBuilder, readable and packable to bytes.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MeshData implements AutoCloseable {
    /** Ints per vertex: x, y, z, color, u, v, overlay, light, nx, ny, nz (floats as raw bits). */
    static final int STRIDE = 11;

    private final VertexFormat format;
    private final int[] data;
    private final int vertexCount;
    private boolean closed;

    MeshData(VertexFormat format, int[] data, int vertexCount) {
        this.format = format;
        this.data = data;
        this.vertexCount = vertexCount;
    }

    public int vertexCount() { return vertexCount; }
    public VertexFormat format() { return format; }
    public float x(int i) { return Float.intBitsToFloat(field(i, 0)); }
    public float y(int i) { return Float.intBitsToFloat(field(i, 1)); }
    public float z(int i) { return Float.intBitsToFloat(field(i, 2)); }

    /** ARGB, as passed to addVertex. */
    public int color(int i) { return field(i, 3); }

    /** The vertices packed per the format, little-endian; colour as R, G, B, A bytes. */
    public ByteBuffer vertexBuffer() {
        ByteBuffer out = ByteBuffer.allocate(vertexCount * format.getVertexSize()).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < vertexCount; i++) {
            for (VertexFormat.Element element : format.elements()) {
                switch (element) {
                    case POSITION -> out.putFloat(x(i)).putFloat(y(i)).putFloat(z(i));
                    case COLOR -> {
                        int argb = color(i);
                        out.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
                    }
                    case UV0 -> out.putFloat(Float.intBitsToFloat(field(i, 4))).putFloat(Float.intBitsToFloat(field(i, 5)));
                    case UV2 -> out.putInt(field(i, 7));
                    case NORMAL -> out.put(normal(field(i, 8))).put(normal(field(i, 9))).put(normal(field(i, 10)))
                            .put((byte) 0);
                }
            }
        }
        return out.flip();
    }

    private static byte normal(int bits) {
        return (byte) Math.round(Math.max(-1.0F, Math.min(1.0F, Float.intBitsToFloat(bits))) * 127.0F);
    }

    private int field(int vertex, int index) {
        if (closed) throw new IllegalStateException("mesh is closed");
        if (vertex < 0 || vertex >= vertexCount) throw new IndexOutOfBoundsException("vertex " + vertex);
        return data[vertex * STRIDE + index];
    }

    @Override
    public void close() { closed = true; }
    public boolean isClosed() { return closed; }
}
