/*
 * Attaches an optional TerrainTagContext to a buffer builder, set and read through
 * TaggedBufferBuilder, and rewrites the color passed to each addVertex call through it. The
 * context stays until it is replaced, so setting null ends tagging for that builder.
 */
package cz.gartadex.notlighting.mixin;

import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.vertex.BufferBuilder;

import cz.gartadex.notlighting.render.TaggedBufferBuilder;
import cz.gartadex.notlighting.render.TerrainTagContext;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Tags the color of each vertex written in the block format through the buffer's current
 * {@link TerrainTagContext}, when one is set; other buffers stay untouched.
 */
@Mixin(BufferBuilder.class)
public abstract class BufferBuilderMixin implements TaggedBufferBuilder {

    @Shadow
    @Final
    private boolean blockFormat;

    @Unique
    private TerrainTagContext notlighting$context;

    @Override
    public TerrainTagContext notlighting$context() {
        return notlighting$context;
    }

    @Override
    public void notlighting$setContext(TerrainTagContext context) {
        this.notlighting$context = context;
    }

    @ModifyVariable(
        method = "addVertex(FFFIFFIIFFF)V",
        at = @At("HEAD"),
        argsOnly = true,
        ordinal = 0) // color
    private int notlighting$tagColor(int color, @Local(argsOnly = true, ordinal = 1) float y) {
        TerrainTagContext context = this.notlighting$context;
        if (context == null || !this.blockFormat) {
            return color;
        }
        return context.tag(color, y);
    }
}
