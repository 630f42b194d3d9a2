// Stand-in for Sodium: its side of the level renderer, preparing the level's chunks in place of the game's.
package net.caffeinemc.mods.sodium.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;

import java.util.List;

import net.caffeinemc.mods.sodium.client.render.chunk.ChunkRenderMatrices;
import net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager;
import net.caffeinemc.mods.sodium.client.render.viewport.CameraTransform;
import net.caffeinemc.mods.sodium.client.util.SodiumChunkSection;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.core.BlockPos;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.jspecify.annotations.Nullable;

/**
 * Visible sections come from the game's own list passed to setupTerrain, whereas Sodium finds
 * visible sections itself with its own occlusion search.
 */
public class SodiumWorldRenderer {
    private static SodiumWorldRenderer instance;

    private RenderSectionManager renderSectionManager;
    private Matrix4fc projection = new Matrix4f();
    private CameraTransform camera = new CameraTransform(0, 0, 0);
    /** The frame's chunk matrices, rewritten each frame. */
    private final GpuBuffer matrixBuffer = RenderSystem.getDevice().createBuffer(() -> "Sodium chunk matrices",
        GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, 128);

    public SodiumWorldRenderer() { instance = this; }
    public static @Nullable SodiumWorldRenderer instanceNullable() { return instance; }

    public void setLevel(@Nullable ClientLevel level) {
        if (renderSectionManager != null) renderSectionManager.destroy();
        renderSectionManager = level == null ? null : new RenderSectionManager(level);
    }

    /** The block's section and those around it are meshed again. */
    public void scheduleRebuildForBlockArea(BlockPos pos) {
        for (int i = 0; i < 27; i++) {
            renderSectionManager.scheduleRebuild((pos.getX() + i % 3 - 1) >> 4, (pos.getY() + i / 3 % 3 - 1) >> 4,
                (pos.getZ() + i / 9 - 1) >> 4);
        }
    }

    public void setupTerrain(List<SectionRenderDispatcher.RenderSection> visibleSections, double x, double y, double z) {
        camera = new CameraTransform(x, y, z);
        renderSectionManager.update(visibleSections);
    }

    public void setProjection(Matrix4fc projection) { this.projection = new Matrix4f(projection); }

    public SodiumChunkSection createChunkSections(Matrix4fc modelView) {
        ChunkRenderMatrices matrices = new ChunkRenderMatrices(projection, new Matrix4f(modelView));
        prepareChunkRendering(matrices, camera.x(), camera.y(), camera.z());
        return new SodiumChunkSection(renderSectionManager, matrices, camera, matrices.writeUniform(matrixBuffer));
    }

    public void prepareChunkRendering(ChunkRenderMatrices matrices, double x, double y, double z) {
        renderSectionManager.getChunkRenderer().prepare(renderSectionManager.getRenderLists(), new CameraTransform(x, y, z), false);
    }
}
