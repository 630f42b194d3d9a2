// Stand-in for Sodium: prepares each region's draw batches for the render lists and draws them.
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
import net.caffeinemc.mods.sodium.client.render.chunk.compile.ChunkBuildBuffers;
import net.caffeinemc.mods.sodium.client.render.chunk.lists.ChunkRenderList;
import net.caffeinemc.mods.sodium.client.render.chunk.lists.ChunkRenderListIterable;
import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegion;
import net.caffeinemc.mods.sodium.client.render.chunk.shader.ChunkShaderPipelines;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.caffeinemc.mods.sodium.client.render.viewport.CameraTransform;
import net.caffeinemc.mods.sodium.client.util.FogParameters;
import net.minecraft.client.renderer.oit.OitStage;

import org.jspecify.annotations.Nullable;

public class DefaultChunkRenderer {

    /**
     * Builds the batches of every listed region that has none cached; a neighbour-triggered update
     * rebuilds them all.
     */
    public void prepare(ChunkRenderListIterable lists, CameraTransform camera, boolean neighborTriggeredUpdate) {
        boolean faceCulling = SodiumOptions.options().performance.useBlockFaceCulling;
        Iterator<ChunkRenderList> iterator = lists.iterator(false);
        while (iterator.hasNext()) {
            ChunkRenderList list = iterator.next();
            if (neighborTriggeredUpdate) list.getRegion().clearAllCachedBatches();
            for (TerrainRenderPass pass : TerrainRenderPass.ALL) {
                if (list.getRegion().getCachedBatch(pass) == null) {
                    MultiDrawBatch batch = createBatch(list, pass, camera, faceCulling);
                    if (batch != null) list.getRegion().setCachedBatch(pass, batch);
                }
            }
        }
    }

    /** The listed sections' vertex ranges of the pass, facings that look away from the camera left out. */
    private static @Nullable MultiDrawBatch createBatch(ChunkRenderList list, TerrainRenderPass pass, CameraTransform camera,
                                                        boolean faceCulling) {
        RenderRegion region = list.getRegion();
        GpuBuffer vertexBuffer = region.getVertexBuffer(pass);
        if (vertexBuffer == null) return null;
        MultiDrawBatch batch = new MultiDrawBatch(vertexBuffer);
        for (int i = 0; i < list.size(); i++) {
            int id = list.getSectionId(i);
            ChunkBuildBuffers.Mesh mesh = region.getMesh(pass, id);
            if (mesh == null) continue;
            int visible = faceCulling ? visibleFaces(region.getChunkX() + (id >> 5 & 7), region.getChunkY() + (id & 3),
                region.getChunkZ() + (id >> 2 & 7), camera) : ModelQuadFacing.ALL;
            int vertex = region.getBaseVertex(pass, id);
            for (ModelQuadFacing facing : ModelQuadFacing.VALUES) {
                int count = mesh.facingVertexCounts()[facing.ordinal()];
                if ((visible & facing.mask()) != 0) batch.add(vertex, count);
                vertex += count;
            }
        }
        return batch;
    }

    /** A facing can be seen when the camera is on its side of the section's far plane of that facing. */
    private static int visibleFaces(int sectionX, int sectionY, int sectionZ, CameraTransform camera) {
        int cx = camera.sectionX(), cy = camera.sectionY(), cz = camera.sectionZ();
        return ModelQuadFacing.UNASSIGNED.mask()
            | (cx >= sectionX ? ModelQuadFacing.POS_X.mask() : 0) | (cx <= sectionX ? ModelQuadFacing.NEG_X.mask() : 0)
            | (cy >= sectionY ? ModelQuadFacing.POS_Y.mask() : 0) | (cy <= sectionY ? ModelQuadFacing.NEG_Y.mask() : 0)
            | (cz >= sectionZ ? ModelQuadFacing.POS_Z.mask() : 0) | (cz <= sectionZ ? ModelQuadFacing.NEG_Z.mask() : 0);
    }

    /** Draws the prepared batches of the pass, far regions first for translucent passes. */
    public void render(ChunkRenderMatrices matrices, ChunkRenderListIterable lists, TerrainRenderPass terrainPass,
                       CameraTransform camera, FogParameters fogParameters, boolean indexed, RenderPass renderPass,
                       GpuSampler atlasSampler, GpuBufferSlice matrixSlice, @Nullable GpuBuffer indexBuffer,
                       @Nullable OitStage oitStage) {
        // Resolving order-independent transparency draws no geometry.
        if (oitStage == OitStage.RESOLVE) return;
        renderPass.setPipeline(RenderSystem.getCompiledPipeline(ChunkShaderPipelines.get(terrainPass)));
        renderPass.setUniform("ChunkMatrices", matrixSlice != null ? matrixSlice : matrices.createUniform());
        if (fogParameters.uniform() != null) renderPass.setUniform("ChunkFog", fogParameters.uniform());
        DrawContext drawContext = new DrawContext(renderPass, indexed ? indexBuffer : null);
        Iterator<ChunkRenderList> iterator = lists.iterator(terrainPass.isTranslucent());
        while (iterator.hasNext()) {
            RenderRegion region = iterator.next().getRegion();
            MultiDrawBatch batch = region.getCachedBatch(terrainPass);
            if (batch == null || batch.isEmpty()) continue;
            batch.draw(drawContext);
        }
    }
}
