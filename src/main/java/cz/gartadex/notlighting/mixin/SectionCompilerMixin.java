package cz.gartadex.notlighting.mixin;

import com.mojang.blaze3d.vertex.BufferBuilder;

import cz.gartadex.notlighting.render.Materials;
import cz.gartadex.notlighting.render.TaggedBufferBuilder;
import cz.gartadex.notlighting.render.TerrainTagContext;

import net.minecraft.client.renderer.chunk.SectionCompiler;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Sets the terrain tag context for each block and fluid a chunk section writes, so
 * {@link BufferBuilderMixin} tags their vertices, and clears it once the section is done.
 */
@Mixin(SectionCompiler.class)
public abstract class SectionCompilerMixin {

    /** The block's y inside the section is the frame its vertices' y are written in. */
    @Inject(method = "renderBlock", at = @At("HEAD"))
    private void notlighting$tagBlock(BlockGetter level, BlockPos pos, int x, int y, int z, BlockState state,
                                      BufferBuilder buffer, CallbackInfo callbackInfo) {
        TerrainTagContext context = TerrainTagContext.get();
        context.setBlock(state, y);
        ((TaggedBufferBuilder) buffer).notlighting$setContext(context);
    }

    @Inject(method = "renderLiquid", at = @At("HEAD"))
    private void notlighting$tagFluid(BlockGetter level, BlockPos pos, int x, int y, int z, BlockState state,
                                      FluidState fluid, BufferBuilder buffer, CallbackInfo callbackInfo) {
        TerrainTagContext context = TerrainTagContext.get();
        context.fluidMaterial = Materials.fluid(fluid);
        ((TaggedBufferBuilder) buffer).notlighting$setContext(context);
    }

    @Inject(method = "compile", at = @At("RETURN"))
    private void notlighting$clearTags(CallbackInfoReturnable<?> callbackInfo) {
        TerrainTagContext.get().clear();
    }
}
