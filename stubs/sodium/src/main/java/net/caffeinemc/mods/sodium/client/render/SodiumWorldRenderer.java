// Stand-in for Sodium: Sodium's side of the level renderer: owns the section manager of the current
// level and prepares and draws its chunks in place of the game's.
package net.caffeinemc.mods.sodium.client.render;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.GpuSampler;

import java.util.List;

import net.caffeinemc.mods.sodium.client.render.chunk.ChunkRenderMatrices;
import net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.caffeinemc.mods.sodium.client.render.viewport.CameraTransform;
import net.caffeinemc.mods.sodium.client.util.FogParameters;
import net.caffeinemc.mods.sodium.client.util.SodiumChunkSection;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.core.BlockPos;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.jspecify.annotations.Nullable;

public class SodiumWorldRenderer {
    private static @Nullable SodiumWorldRenderer instance;

    private @Nullable RenderSectionManager renderSectionManager;
    private final Matrix4f projection = new Matrix4f();
    private CameraTransform camera = new CameraTransform(0.0, 0.0, 0.0);

    /** Made along with the game's level renderer; the latest one is the instance. */
    public SodiumWorldRenderer() {
        instance = this;
    }

    public static @Nullable SodiumWorldRenderer instanceNullable() {
        return instance;
    }

    /** A new section manager for the level, or none without a level. */
    public void setLevel(@Nullable ClientLevel level) {
        if (renderSectionManager != null) renderSectionManager.destroy();
        renderSectionManager = level == null ? null : new RenderSectionManager(level);
    }

    /** The sections of the block's section and of those around it are meshed again. */
    public void scheduleRebuildForBlockArea(BlockPos pos) {
        if (renderSectionManager == null) return;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    renderSectionManager.scheduleRebuild((pos.getX() + dx) >> 4, (pos.getY() + dy) >> 4, (pos.getZ() + dz) >> 4);
                }
            }
        }
    }

    /** After the game found its visible sections: mesh what changed and list what to draw. */
    public void setupTerrain(List<SectionRenderDispatcher.RenderSection> visibleSections, double x, double y, double z) {
        camera = new CameraTransform(x, y, z);
        if (renderSectionManager != null) renderSectionManager.update(visibleSections, camera);
    }

    public void setProjection(Matrix4fc projection) {
        this.projection.set(projection);
    }

    /** Prepares this frame's chunks and returns them as the sections the game draws. */
    public SodiumChunkSection createChunkSections(Matrix4fc modelView) {
        ChunkRenderMatrices matrices = new ChunkRenderMatrices(projection, modelView);
        prepareChunkRendering(matrices, camera.x(), camera.y(), camera.z());
        return new SodiumChunkSection(this, matrices, camera);
    }

    /** Prepares the batches of the render lists the section manager holds right now. */
    public void prepareChunkRendering(ChunkRenderMatrices matrices, double x, double y, double z) {
        if (renderSectionManager == null) return;
        renderSectionManager.getChunkRenderer().prepare(renderSectionManager.getRenderLists(), new CameraTransform(x, y, z), false);
    }

    /** Draws one pass of the render lists the section manager holds right now. */
    public void drawChunkLayer(TerrainRenderPass pass, ChunkRenderMatrices matrices, CameraTransform camera, RenderPass renderPass,
                               GpuSampler sampler, GpuBufferSlice matrixSlice) {
        if (renderSectionManager == null) return;
        renderSectionManager.getChunkRenderer().render(matrices, renderSectionManager.getRenderLists(), pass, camera,
            FogParameters.current(), false, renderPass, sampler, matrixSlice, null, null);
    }
}
