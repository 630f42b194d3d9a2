// Stand-in for Minecraft's buffer builder: collects vertices into a growing array.
package com.mojang.blaze3d.vertex;

import java.util.Arrays;

import org.jspecify.annotations.Nullable;

public class BufferBuilder {
    private final VertexFormat format;
    /** Shadowed by a mod mixin under this name. */
    private final boolean blockFormat;
    private int[] data = new int[MeshData.STRIDE * 64];
    private int vertices;

    public BufferBuilder(VertexFormat format) {
        this.format = format;
        this.blockFormat = format == DefaultVertexFormat.BLOCK;
    }

    /** Appends one vertex; color is ARGB. A mod mixin rewrites color at the head of this method. */
    public void addVertex(float x, float y, float z, int color, float u, float v, int overlay, int light,
                          float normalX, float normalY, float normalZ) {
        if ((vertices + 1) * MeshData.STRIDE > data.length) data = Arrays.copyOf(data, data.length * 2);
        int at = vertices * MeshData.STRIDE;
        data[at] = Float.floatToRawIntBits(x);
        data[at + 1] = Float.floatToRawIntBits(y);
        data[at + 2] = Float.floatToRawIntBits(z);
        data[at + 3] = color;
        data[at + 4] = Float.floatToRawIntBits(u);
        data[at + 5] = Float.floatToRawIntBits(v);
        data[at + 6] = overlay;
        data[at + 7] = light;
        data[at + 8] = Float.floatToRawIntBits(normalX);
        data[at + 9] = Float.floatToRawIntBits(normalY);
        data[at + 10] = Float.floatToRawIntBits(normalZ);
        vertices++;
    }

    /** The vertices so far as a mesh, or null when there are none; the builder starts empty again. */
    public @Nullable MeshData build() {
        if (vertices == 0) return null;
        MeshData mesh = new MeshData(format, Arrays.copyOf(data, vertices * MeshData.STRIDE), vertices);
        vertices = 0;
        return mesh;
    }

    public VertexFormat format() { return format; }
    public int vertexCount() { return vertices; }
}
