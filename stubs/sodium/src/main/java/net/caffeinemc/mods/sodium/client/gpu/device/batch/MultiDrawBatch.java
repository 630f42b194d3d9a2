// Stand-in for Sodium: the vertex ranges of one region's vertex buffer, drawn together.
package net.caffeinemc.mods.sodium.client.gpu.device.batch;

import com.mojang.renderpearl.api.buffers.GpuBuffer;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import net.caffeinemc.mods.sodium.client.gpu.device.context.DrawContext;

public class MultiDrawBatch {
    private final GpuBuffer vertexBuffer;
    /** First vertex and vertex count of each range. */
    private final IntArrayList ranges = new IntArrayList();

    public MultiDrawBatch(GpuBuffer vertexBuffer) { this.vertexBuffer = vertexBuffer; }
    public void add(int first, int count) { if (count > 0) ranges.addElements(ranges.size(), new int[] {first, count}); }

    public void draw(DrawContext context) {
        context.renderPass().setVertexBuffer(0, vertexBuffer);
        for (int i = 0; i < ranges.size(); i += 2) context.renderPass().draw(ranges.getInt(i + 1), 1, ranges.getInt(i), 0);
    }
}
