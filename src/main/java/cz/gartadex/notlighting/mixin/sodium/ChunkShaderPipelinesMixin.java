/*
 * Edits three builder arguments inside sodium's createPipeline: the vertex shader, the fragment
 * shader and the bind group layout. Each hook checks SodiumCompat.isActive() at the moment the
 * pipeline is built and otherwise returns sodium's own value unchanged, so with support inactive
 * the pipelines stay as sodium made them. Both shader stages receive the same TERRAIN_SHADER
 * identifier.
 */
package cz.gartadex.notlighting.mixin.sodium;

import com.mojang.renderpearl.api.pipeline.BindGroupLayout;

import cz.gartadex.notlighting.compat.SodiumCompat;

import net.caffeinemc.mods.sodium.client.render.chunk.shader.ChunkShaderPipelines;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Swaps the mod's terrain shader into sodium's terrain pipelines, and adds the Globals uniform and
 * the mod's shader textures to their bind group layout, while Sodium support is active.
 */
@Mixin(value = ChunkShaderPipelines.class, remap = false)
public abstract class ChunkShaderPipelinesMixin {

    /**
     * Static because the handler must match its target's staticness.
     */
    @ModifyArg(
        method = "createPipeline",
        at = @At(
            value = "INVOKE",
            target = "Lcom/mojang/renderpearl/api/pipeline/RenderPipeline$Builder;withVertexShader(Lnet/minecraft/resources/Identifier;)Lcom/mojang/renderpearl/api/pipeline/RenderPipeline$Builder;"
        )
    )
    private static Identifier notlighting$vertexShader(Identifier shader) {
        // The check happens only when a pipeline is built, so a pipeline built before support
        // turned on keeps sodium's shader until it is built again.
        return SodiumCompat.isActive() ? SodiumCompat.TERRAIN_SHADER : shader;
    }

    @ModifyArg(
        method = "createPipeline",
        at = @At(
            value = "INVOKE",
            target = "Lcom/mojang/renderpearl/api/pipeline/RenderPipeline$Builder;withFragmentShader(Lnet/minecraft/resources/Identifier;)Lcom/mojang/renderpearl/api/pipeline/RenderPipeline$Builder;"
        )
    )
    private static Identifier notlighting$fragmentShader(Identifier shader) {
        // Same identifier as the vertex stage, so one shader location supplies both stages.
        return SodiumCompat.isActive() ? SodiumCompat.TERRAIN_SHADER : shader;
    }

    /** withGlobals returns a layout that already has Globals unchanged. */
    @ModifyArg(
        method = "createPipeline",
        at = @At(
            value = "INVOKE",
            target = "Lcom/mojang/renderpearl/api/pipeline/RenderPipeline$Builder;withBindGroupLayout(Lcom/mojang/renderpearl/api/pipeline/BindGroupLayout;)Lcom/mojang/renderpearl/api/pipeline/RenderPipeline$Builder;"
        )
    )
    private static BindGroupLayout notlighting$withGlobals(BindGroupLayout layout) {
        return SodiumCompat.isActive() ? SodiumCompat.withGlobals(layout) : layout;
    }
}
