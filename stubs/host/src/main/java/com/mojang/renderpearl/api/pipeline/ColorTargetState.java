// Stand-in for Minecraft's renderer: a pipeline's colour target format, blending and write mask.
package com.mojang.renderpearl.api.pipeline;

import com.mojang.renderpearl.api.GpuFormat;

import java.util.Optional;

/** writeMask bits: 1 red, 2 green, 4 blue, 8 alpha. */
public record ColorTargetState(Optional<BlendFunction> blendFunction, GpuFormat format, int writeMask) {}
