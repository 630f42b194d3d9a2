/*
 * Wraps sodium's per-block and per-fluid render calls inside the meshing task so the terrain tag
 * context from TerrainTagContext.get() describes the current block or fluid while its geometry is
 * written. The block wrapper records the block state and its section-local y before calling
 * through; the fluid wrapper records the fluid's material. When execute returns, the context is
 * cleared so the next section starts from an empty context. remap is off because the targets are
 * sodium's own classes and names, not the game's.
 */
package cz.gartadex.notlighting.mixin.sodium;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import cz.gartadex.notlighting.render.Materials;
import cz.gartadex.notlighting.render.TerrainTagContext;

import net.caffeinemc.mods.sodium.client.render.chunk.compile.ChunkBuildBuffers;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline.BlockRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline.FluidRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.tasks.ChunkBuilderMeshingTask;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Sets the terrain tag context for each block and fluid sodium meshes in a section, so
 * {@link TranslucentGeometryCollectorMixin} tags their quads, and clears it once the section is done.
 */
@Mixin(value = ChunkBuilderMeshingTask.class, remap = false)
public abstract class ChunkBuilderMeshingTaskMixin {

    /** The block's position inside the section is the frame sodium writes its vertices' y in. */
    @WrapOperation(
        method = "execute",
        at = @At(
            value = "INVOKE",
            target = "Lnet/caffeinemc/mods/sodium/client/render/chunk/compile/pipeline/BlockRenderer;renderModel(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/core/BlockPos;Lnet/minecraft/core/BlockPos;Lnet/caffeinemc/mods/sodium/client/render/chunk/compile/ChunkBuildBuffers;)V"
        )
    )
    private void notlighting$tagBlock(BlockRenderer renderer, BlockGetter level, BlockState state, BlockPos pos,
                                      BlockPos localPos, ChunkBuildBuffers buffers, Operation<Void> original) {
        // Set before calling through, so the context already names this block while renderModel
        // writes its quads; setting it afterwards would leave the previous block's values in place
        // during the write.
        TerrainTagContext.get().setBlock(state, localPos.getY());
        original.call(renderer, level, state, pos, localPos, buffers);
    }

    /**
     * Same pattern as the block wrapper, around sodium's fluid renderer call.
     */
    @WrapOperation(
        method = "execute",
        at = @At(
            value = "INVOKE",
            target = "Lnet/caffeinemc/mods/sodium/client/render/chunk/compile/pipeline/FluidRenderer;render(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/material/FluidState;Lnet/minecraft/core/BlockPos;Lnet/minecraft/core/BlockPos;Lnet/caffeinemc/mods/sodium/client/render/chunk/compile/ChunkBuildBuffers;)V"
        )
    )
    private void notlighting$tagFluid(FluidRenderer renderer, BlockGetter level, BlockState state, FluidState fluid,
                                      BlockPos pos, BlockPos localPos, ChunkBuildBuffers buffers,
                                      Operation<Void> original) {
        // Assigned before calling through, so the fluid's quads are written while the context
        // holds its material.
        TerrainTagContext.get().fluidMaterial = Materials.fluid(fluid);
        original.call(renderer, level, state, fluid, pos, localPos, buffers);
    }

    /**
     * Injects at each return of execute, early returns included, so the values set by the wrappers
     * do not carry over into the next section meshed.
     */
    @Inject(method = "execute", at = @At("RETURN"))
    private void notlighting$clearTags(CallbackInfoReturnable<ChunkBuildBuffers> callbackInfo) {
        TerrainTagContext.get().clear();
    }
}
