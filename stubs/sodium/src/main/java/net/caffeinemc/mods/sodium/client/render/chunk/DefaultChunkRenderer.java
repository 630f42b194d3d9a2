// Stand-in for Sodium: prepares each listed region's draw batches and draws them.
package net.caffeinemc.mods.sodium.client.render.chunk;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.GpuSampler;

import java.util.Iterator;

import net.caffeinemc.mods.sodium.client.gpu.device.batch.MultiDrawBatch;
import net.caffeinemc.mods.sodium.client.gpu.device.context.DrawContext;
import net.caffeinemc.mods.sodium.client.gui.SodiumOptions;
import net.caffeinemc.mods.sodium.client.model.quad.properties.ModelQuadFacing;
import net.caffeinemc.mods.sodium.client.render.chunk.lists.ChunkRenderList;
import net.caffeinemc.mods.sodium.client.render.chunk.lists.ChunkRenderListIterable;
import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegion;
import net.caffeinemc.mods.sodium.client.render.chunk.shader.ChunkShaderPipelines;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.caffeinemc.mods.sodium.client.render.viewport.CameraTransform;
import net.caffeinemc.mods.sodium.client.util.FogParameters;
import net.minecraft.client.renderer.oit.OitStage;

import org.jspecify.annotations.Nullable;

/**
 * Batches here are plain vertex ranges drawn region by region without indices, whereas Sodium
 * draws chunk geometry through index buffers and sorts translucent quads.
 */
public class DefaultChunkRenderer {
    /** Builds the missing batches of the listed regions, without faces turned away when culling. */
    public void prepare(ChunkRenderListIterable lists, CameraTransform camera, boolean neighborTriggeredUpdate) {
        boolean faceCulling = SodiumOptions.options().performance.useBlockFaceCulling;
        for (Iterator<ChunkRenderList> it = lists.iterator(false); it.hasNext(); ) {
            ChunkRenderList list = it.next();
            RenderRegion region = list.getRegion();
            for (TerrainRenderPass pass : TerrainRenderPass.values()) {
                GpuBuffer buffer = region.getVertexBuffer(pass);
                if (buffer == null || region.getCachedBatch(pass) != null) continue;
                MultiDrawBatch batch = new MultiDrawBatch(buffer);
                for (int i = 0; i < list.size(); i++) {
                    int id = list.getSectionId(i);
                    int vertex = region.getBaseVertex(pass, id);
                    for (ModelQuadFacing facing : ModelQuadFacing.VALUES) {
                        int count = region.getMesh(id).getVertexCount(pass, facing);
                        if (!faceCulling || facesCamera(facing, region, id, camera)) batch.add(vertex, count);
                        vertex += count;
                    }
                }
                region.setCachedBatch(pass, batch);
            }
        }
    }

    private static boolean facesCamera(ModelQuadFacing facing, RenderRegion region, int id, CameraTransform camera) {
        int axis = facing.ordinal() >> 1;
        if (axis == 3) return true;
        int section = axis == 0 ? region.getChunkY() + (id & 3) : axis == 1 ? region.getChunkZ() + (id >> 2 & 7)
            : region.getChunkX() + (id >> 5);
        int eye = (int) Math.floor(axis == 0 ? camera.y() : axis == 1 ? camera.z() : camera.x()) >> 4;
        return (facing.ordinal() & 1) == 0 ? eye <= section : eye >= section;
    }

    public void render(ChunkRenderMatrices matrices, ChunkRenderListIterable lists, TerrainRenderPass terrainPass,
                       CameraTransform camera, FogParameters fogParameters, boolean indexed, RenderPass renderPass,
                       GpuSampler atlasSampler, GpuBufferSlice matrixSlice, @Nullable GpuBuffer indexBuffer,
                       @Nullable OitStage oitStage) {
        // The atlas sampler, index buffer, indexed flag, camera and OIT stage are not used here,
        // so nothing is drawn indexed.
        renderPass.setPipeline(RenderSystem.getCompiledPipeline(ChunkShaderPipelines.get(terrainPass)));
        renderPass.setUniform("ChunkMatrices", matrixSlice);
        if (fogParameters.uniform() != null) renderPass.setUniform("ChunkFog", fogParameters.uniform());
        DrawContext drawContext = new DrawContext(renderPass);
        for (Iterator<ChunkRenderList> it = lists.iterator(terrainPass == TerrainRenderPass.TRANSLUCENT); it.hasNext(); ) {
            RenderRegion region = it.next().getRegion();
            MultiDrawBatch batch = region.getCachedBatch(terrainPass);
            if (batch != null) batch.draw(drawContext);
        }
    }
}
