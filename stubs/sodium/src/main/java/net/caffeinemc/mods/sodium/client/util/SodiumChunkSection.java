// Stand-in for Sodium: the chunks the game draws in a frame, handed to Sodium's chunk renderer.
package net.caffeinemc.mods.sodium.client.util;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.List;

import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.ChunkRenderMatrices;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.caffeinemc.mods.sodium.client.render.viewport.CameraTransform;
import net.minecraft.client.renderer.chunk.ChunkSectionLayerGroup;
import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;

import org.jspecify.annotations.Nullable;

public class SodiumChunkSection extends ChunkSectionsToRender {
    private final SodiumWorldRenderer renderer;
    private final ChunkRenderMatrices matrices;
    private final CameraTransform camera;
    private @Nullable GpuBufferSlice matrixSlice;

    public SodiumChunkSection(SodiumWorldRenderer renderer, ChunkRenderMatrices matrices, CameraTransform camera) {
        super(List.of(), matrices.modelView());
        this.renderer = renderer;
        this.matrices = matrices;
        this.camera = camera;
    }

    /** Binds the atlas and draws the group's terrain passes through Sodium; wireframe is not offered. */
    @Override
    public void renderGroup(ChunkSectionLayerGroup group, RenderPass pass, GpuSampler sampler, GpuTextureView atlas,
                            boolean wireframe) {
        pass.setUniform("Sampler0", atlas, sampler);
        if (matrixSlice == null) matrixSlice = matrices.createUniform();
        for (TerrainRenderPass terrainPass : TerrainRenderPass.forGroup(group)) {
            renderer.drawChunkLayer(terrainPass, matrices, camera, pass, sampler, matrixSlice);
        }
    }
}
