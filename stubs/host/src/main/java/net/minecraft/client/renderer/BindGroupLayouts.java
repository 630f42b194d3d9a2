// Stand-in for Minecraft's renderer: the game's shared bind group layouts.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.UniformType;

public final class BindGroupLayouts {
    public static final BindGroupLayout GLOBALS = one("Globals", UniformType.UNIFORM_BUFFER);
    public static final BindGroupLayout PROJECTION = one("Projection", UniformType.UNIFORM_BUFFER);
    public static final BindGroupLayout FOG = one("Fog", UniformType.UNIFORM_BUFFER);
    public static final BindGroupLayout SAMPLER0 = one("Sampler0", UniformType.COMBINED_IMAGE_SAMPLER);
    public static final BindGroupLayout TERRAIN = BindGroupLayout.builder()
            .withUniform("Sampler0", UniformType.COMBINED_IMAGE_SAMPLER)
            .withUniform("ChunkSection", UniformType.UNIFORM_BUFFER)
            .build();

    private BindGroupLayouts() {}

    private static BindGroupLayout one(String name, UniformType type) {
        return BindGroupLayout.builder().withUniform(name, type).build();
    }
}
