/*
 * Hooks sodium's DefaultChunkRenderer so terrain can feed the mod's shadow pass. At the head of
 * prepare, the culling mode is chosen and stored in a field; a change clears every cached region
 * batch. The culling-flag read inside prepare then uses that field. In render, region draws
 * outside the shadow range are dropped while shadows render, and with compat active the globals
 * and shader textures are bound after the pipeline is set.
 */
package cz.gartadex.notlighting.mixin.sodium;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.GpuSampler;

import cz.gartadex.notlighting.compat.SodiumCompat;
import cz.gartadex.notlighting.render.ShaderTextures;
import cz.gartadex.notlighting.render.ShadowRenderer;

import java.util.Iterator;

import net.caffeinemc.mods.sodium.client.gpu.device.batch.MultiDrawBatch;
import net.caffeinemc.mods.sodium.client.gpu.device.context.DrawContext;
import net.caffeinemc.mods.sodium.client.render.chunk.ChunkRenderMatrices;
import net.caffeinemc.mods.sodium.client.render.chunk.DefaultChunkRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.lists.ChunkRenderList;
import net.caffeinemc.mods.sodium.client.render.chunk.lists.ChunkRenderListIterable;
import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegion;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.caffeinemc.mods.sodium.client.render.viewport.CameraTransform;
import net.caffeinemc.mods.sodium.client.util.FogParameters;
import net.minecraft.client.renderer.oit.OitStage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adapts sodium's chunk renderer for the shadow pass: disables block face culling while shadow
 * batches are prepared or camera lists are shared with shadows (clearing cached batches whenever
 * that mode flips), skips regions outside the shadow box while shadows render, and binds the
 * GlobalSettings uniform and the mod's shader textures.
 */
@Mixin(value = DefaultChunkRenderer.class, remap = false)
public abstract class DefaultChunkRendererMixin {

    /**
     * Holds the culling mode last chosen outside shadow preparation. It starts true, so the first
     * frame that needs all faces flips it and clears the cached batches.
     */
    @Unique
    private boolean notlighting$lastFaceCulling = true;

    @Inject(method = "prepare", at = @At("HEAD"), require = 0)
    private void notlighting$resetBatches(ChunkRenderListIterable lists, CameraTransform transform,
                                          boolean neighborTriggeredUpdate, CallbackInfo ci) {
        // Shadow preparation neither records nor compares the mode, so the camera's mode survives
        // interleaved shadow prepares without triggering a clear.
        if (ShadowRenderer.isPreparingShadowBatches()) {
            return;
        }
        // Culling stays on unless all three conditions hold: compat is active, shadows are enabled
        // this frame, and camera lists are shared with shadows. For example, active and enabled
        // but with no shared lists gives true.
        boolean faceCulling = !SodiumCompat.isActive() || !ShadowRenderer.frameEnabled()
            || !ShadowRenderer.sodiumUsesCameraLists();
        // Only a flip clears batches; an unchanged mode keeps sodium's cached batches.
        if (faceCulling == this.notlighting$lastFaceCulling) {
            return;
        }
        this.notlighting$lastFaceCulling = faceCulling;
        // cached batches were built for the previous culling mode
        Iterator<ChunkRenderList> iterator = lists.iterator(false);
        while (iterator.hasNext()) {
            iterator.next().getRegion().clearAllCachedBatches();
        }
    }

    @ModifyExpressionValue(
        method = "prepare",
        at = @At(
            value = "FIELD",
            target = "Lnet/caffeinemc/mods/sodium/client/gui/SodiumOptions$PerformanceSettings;useBlockFaceCulling:Z"
        ),
        require = 0
    )
    private boolean notlighting$allFacesForShadows(boolean useBlockFaceCulling) {
        // Batches built for shadows always include all faces, whatever sodium's setting is.
        if (ShadowRenderer.isPreparingShadowBatches()) {
            return false;
        }
        // Culling applies only if both sodium's setting and the mode chosen at the head of prepare
        // allow it. The head inject has already run, so the field is current.
        return useBlockFaceCulling && this.notlighting$lastFaceCulling;
    }

    @WrapOperation(
        method = "render",
        at = @At(
            value = "INVOKE",
            target = "Lnet/caffeinemc/mods/sodium/client/gpu/device/batch/MultiDrawBatch;draw(Lnet/caffeinemc/mods/sodium/client/gpu/device/context/DrawContext;)V"
        ),
        require = 0
    )
    private void notlighting$skipFarRegions(MultiDrawBatch batch, DrawContext drawContext,
                                            Operation<Void> original,
                                            @Local RenderRegion region) {
        // The region origin and a 128 by 128 extent are checked with boxInRange. Regions that fail
        // skip the draw, and outside shadow rendering every batch draws.
        if (ShadowRenderer.isRendering()
            && !ShadowRenderer.boxInRange(region.getOriginX(), region.getOriginZ(), 128, 128)) {
            return;
        }
        original.call(batch, drawContext);
    }

    @Inject(
        method = "render",
        at = @At(
            value = "INVOKE",
            target = "Lcom/mojang/renderpearl/api/commands/RenderPass;setPipeline(Lcom/mojang/renderpearl/api/pipeline/CompiledRenderPipeline;)V",
            shift = At.Shift.AFTER
        ),
        require = 0
    )
    private void notlighting$bindGlobals(ChunkRenderMatrices matrices, ChunkRenderListIterable lists,
                                         TerrainRenderPass terrainRenderPass, CameraTransform transform,
                                         FogParameters fogParameters, boolean indexed, RenderPass renderPass,
                                         GpuSampler atlasSampler, GpuBufferSlice matrixSlice, GpuBuffer indexBuffer,
                                         OitStage oitStage, CallbackInfo ci) {
        // Runs after each setPipeline call in render. Without compat active, the render pass is
        // left as sodium set it up.
        if (SodiumCompat.isActive()) {
            // bind the GlobalSettings block for the terrain shaders
            GpuBuffer globalSettingsUniform = RenderSystem.getGlobalSettingsUniform();
            // A missing GlobalSettings buffer skips only that binding; the shader textures are
            // still bound.
            if (globalSettingsUniform != null) {
                renderPass.setUniform("Globals", globalSettingsUniform);
            }

            ShaderTextures.bind(renderPass);
        }
    }
}
