// Stand-in for Sodium: the fog chunks are drawn with, as the game's fog uniform.
package net.caffeinemc.mods.sodium.client.util;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import org.jspecify.annotations.Nullable;

public record FogParameters(@Nullable GpuBufferSlice uniform) {
    public static FogParameters current() { return new FogParameters(RenderSystem.getShaderFog()); }
}
