/*
 * Generates a getter for the private buffer field of GlobalSettingsUniform, so mod code can reach
 * that GPU buffer.
 */
package cz.gartadex.notlighting.mixin;

import com.mojang.renderpearl.api.buffers.GpuBuffer;

import net.minecraft.client.renderer.GlobalSettingsUniform;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the GlobalSettings uniform buffer.
 */
@Mixin(GlobalSettingsUniform.class)
public interface GlobalSettingsUniformAccessor {

    @Accessor("buffer")
    GpuBuffer notlighting$buffer();
}
