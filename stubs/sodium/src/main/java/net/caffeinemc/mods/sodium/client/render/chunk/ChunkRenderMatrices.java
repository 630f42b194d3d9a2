// Stand-in for Sodium: the projection and model-view matrices chunks are drawn with.
package net.caffeinemc.mods.sodium.client.render.chunk;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import java.nio.ByteBuffer;

import org.joml.Matrix4fc;

public record ChunkRenderMatrices(Matrix4fc projection, Matrix4fc modelView) {
    /** A uniform buffer holding the projection, then the model-view matrix. */
    public GpuBufferSlice createUniform() {
        ByteBuffer bytes = Std140Builder.intoBuffer(ByteBuffer.allocate(128)).putMat4f(projection).putMat4f(modelView).get();
        return RenderSystem.getDevice().createBuffer(() -> "Sodium chunk matrices", GpuBuffer.USAGE_UNIFORM, bytes).slice();
    }
}
