// Stand-in for Sodium: the draw ranges of one region's vertex buffer, drawn together.
package net.caffeinemc.mods.sodium.client.gpu.device.batch;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.RenderPass;

import java.util.Arrays;

import net.caffeinemc.mods.sodium.client.gpu.device.context.DrawContext;

public class MultiDrawBatch {
    private final GpuBuffer vertexBuffer;
    private int[] firstVertex = new int[16];
    private int[] vertexCount = new int[16];
    private int size;

    public MultiDrawBatch(GpuBuffer vertexBuffer) {
        this.vertexBuffer = vertexBuffer;
    }

    /** Adds a range; one that starts where the previous ends is merged into it. */
    public void add(int first, int count) {
        if (count <= 0) return;
        if (size > 0 && firstVertex[size - 1] + vertexCount[size - 1] == first) {
            vertexCount[size - 1] += count;
            return;
        }
        if (size == firstVertex.length) {
            firstVertex = Arrays.copyOf(firstVertex, size * 2);
            vertexCount = Arrays.copyOf(vertexCount, size * 2);
        }
        firstVertex[size] = first;
        vertexCount[size++] = count;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    /** Records one draw per range; indexed drawing uses six indices per quad of four vertices. */
    public void draw(DrawContext context) {
        RenderPass pass = context.renderPass();
        GpuBuffer indices = context.indexBuffer();
        pass.setVertexBuffer(0, vertexBuffer);
        for (int i = 0; i < size; i++) {
            int first = firstVertex[i];
            pass.recordDraw(new RenderPass.Range(first, indices == null ? -1 : first / 4 * 6, 0, vertexBuffer, indices),
                indices == null ? vertexCount[i] : vertexCount[i] / 4 * 6);
        }
    }
}
