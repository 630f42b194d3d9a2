// Stand-in for Minecraft's renderer: the kinds of shader uniforms.
package com.mojang.renderpearl.api.pipeline;

public enum UniformType {
    UNIFORM_BUFFER,
    TEXEL_BUFFER,
    COMBINED_IMAGE_SAMPLER
}
