/*
 * Runs SodiumVertexTagger over the vertex array of every quad passed to
 * TranslucentGeometryCollector.appendQuad, before the collector's own code runs.
 */
package cz.gartadex.notlighting.mixin.sodium;

import cz.gartadex.notlighting.compat.SodiumVertexTagger;

import net.caffeinemc.mods.sodium.client.model.quad.properties.ModelQuadFacing;
import net.caffeinemc.mods.sodium.client.render.chunk.translucent_sorting.TranslucentGeometryCollector;
import net.caffeinemc.mods.sodium.client.render.chunk.vertex.format.ChunkVertexEncoder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Tags the vertices of each quad appended to sodium's translucent geometry collector.
 */
@Mixin(value = TranslucentGeometryCollector.class, remap = false)
public abstract class TranslucentGeometryCollectorMixin {
    /**
     * Injecting at HEAD lets the tagger see the array before appendQuad does anything with it.
     * require = 0 means the game still loads if the method is absent, and translucent quads then
     * go untagged.
     */
    @Inject(method = "appendQuad", at = @At("HEAD"), require = 0)
    private void notlighting$tag(
        ChunkVertexEncoder.Vertex[] vertices,
        ModelQuadFacing modelQuadFacing,
        int primitiveOrder,
        CallbackInfoReturnable<Boolean> callbackInfo
    ) {
        SodiumVertexTagger.tag(vertices);
    }
}
