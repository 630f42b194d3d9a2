/*
 * Generates a getter for the private matrices field of sodium's SodiumChunkSection, so mod code
 * can read the render matrices a section holds.
 */
package cz.gartadex.notlighting.mixin.sodium;

import net.caffeinemc.mods.sodium.client.render.chunk.ChunkRenderMatrices;
import net.caffeinemc.mods.sodium.client.util.SodiumChunkSection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the chunk render matrices of sodium's chunk section.
 */
@Mixin(value = SodiumChunkSection.class, remap = false)
public interface SodiumChunkSectionAccessor {

    @Accessor("matrices")
    ChunkRenderMatrices notlighting$getMatrices();
}
