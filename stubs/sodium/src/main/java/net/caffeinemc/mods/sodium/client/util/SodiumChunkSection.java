// Stand-in for Sodium: the chunks the game draws in a frame, drawn by Sodium's chunk renderer.
package net.caffeinemc.mods.sodium.client.util;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.List;

import net.caffeinemc.mods.sodium.client.render.chunk.ChunkRenderMatrices;
import net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.caffeinemc.mods.sodium.client.render.viewport.CameraTransform;
import net.minecraft.client.renderer.chunk.ChunkSectionLayerGroup;
import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;

public class SodiumChunkSection extends ChunkSectionsToRender {
    private final RenderSectionManager manager;
    private final ChunkRenderMatrices matrices;
    private final CameraTransform camera;
    private final GpuBufferSlice matrixSlice;

    public SodiumChunkSection(RenderSectionManager manager, ChunkRenderMatrices matrices, CameraTransform camera,
                              GpuBufferSlice matrixSlice) {
        super(List.of(), matrices.modelView());
        this.manager = manager;
        this.matrices = matrices;
        this.camera = camera;
        this.matrixSlice = matrixSlice;
    }

    /** Draws the group's passes from the manager's current render lists. */
    @Override
    public void renderGroup(ChunkSectionLayerGroup group, RenderPass pass, GpuSampler sampler, GpuTextureView atlas,
                            boolean wireframe) {
        pass.setUniform("Sampler0", atlas, sampler);
        for (TerrainRenderPass terrainPass : group == ChunkSectionLayerGroup.TRANSLUCENT ? List.of(TerrainRenderPass.TRANSLUCENT)
            : List.of(TerrainRenderPass.SOLID, TerrainRenderPass.CUTOUT)) {
            manager.getChunkRenderer().render(matrices, manager.getRenderLists(), terrainPass, camera, FogParameters.current(),
                false, pass, sampler, matrixSlice, null, null);
        }
    }
}
