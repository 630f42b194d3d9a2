// Stand-in for Minecraft's sampler cache: one shared sampler per combination of settings.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SamplerCache {
    private final Map<GpuSampler, GpuSampler> samplers = new ConcurrentHashMap<>();

    public GpuSampler getClampToEdge(FilterMode filter) { return getClampToEdge(filter, false); }

    public GpuSampler getClampToEdge(FilterMode filter, boolean mipmaps) {
        return get(new GpuSampler(filter, false, mipmaps));
    }

    public GpuSampler getRepeat(FilterMode filter) { return getRepeat(filter, false); }

    public GpuSampler getRepeat(FilterMode filter, boolean mipmaps) {
        return get(new GpuSampler(filter, true, mipmaps));
    }

    /**
     * Unlike Minecraft, no device sampler is created; the settings object itself is cached.
     */
    private GpuSampler get(GpuSampler settings) { return samplers.computeIfAbsent(settings, key -> key); }
}
