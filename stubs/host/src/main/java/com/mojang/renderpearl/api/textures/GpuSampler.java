// Stand-in for Minecraft's GPU sampler: just the sampling settings.
package com.mojang.renderpearl.api.textures;

public record GpuSampler(FilterMode filter, boolean repeat, boolean mipmaps) {}
