// Stand-in for Sodium: the projection and model-view matrices chunks are drawn with.
package net.caffeinemc.mods.sodium.client.render.chunk;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import java.nio.ByteBuffer;

import org.joml.Matrix4fc;

public record ChunkRenderMatrices(Matrix4fc projection, Matrix4fc modelView) {
    /** Writes the projection, then the model-view matrix, into a 128-byte uniform buffer. */
    public GpuBufferSlice writeUniform(GpuBuffer buffer) {
        ByteBuffer bytes = Std140Builder.intoBuffer(ByteBuffer.allocate(128)).putMat4f(projection).putMat4f(modelView).get();
        RenderSystem.getDevice().createCommandEncoder().writeToBuffer(buffer.slice(), bytes);
        return buffer.slice();
    }
}
