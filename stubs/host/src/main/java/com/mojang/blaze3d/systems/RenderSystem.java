// Stand-in for Minecraft's RenderSystem: the device, the samplers and the shared uniforms of a frame.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.GpuDevice;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.HashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

public final class RenderSystem {
    /** Set by the game while the level renders. */
    public static boolean isRenderingLevel;

    private static @Nullable GpuDevice device;
    private static final SamplerCache SAMPLERS = new SamplerCache();
    private static final Map<RenderPipeline, CompiledRenderPipeline> COMPILED = new HashMap<>();
    private static @Nullable GpuBuffer globalSettingsUniform;
    private static @Nullable GpuBufferSlice projectionMatrix;
    private static @Nullable GpuBufferSlice shaderFog;

    private RenderSystem() {}

    /** The one device, created on first use. */
    public static synchronized GpuDevice getDevice() {
        if (device == null) device = new GpuDevice();
        return device;
    }

    public static SamplerCache getSamplerCache() { return SAMPLERS; }
    public static @Nullable GpuBuffer getGlobalSettingsUniform() { return globalSettingsUniform; }
    public static void setGlobalSettingsUniform(@Nullable GpuBuffer buffer) { globalSettingsUniform = buffer; }
    public static void setProjectionMatrix(@Nullable GpuBufferSlice slice) { projectionMatrix = slice; }
    public static @Nullable GpuBufferSlice getProjectionMatrixBuffer() { return projectionMatrix; }
    public static void setShaderFog(@Nullable GpuBufferSlice slice) { shaderFog = slice; }
    public static @Nullable GpuBufferSlice getShaderFog() { return shaderFog; }

    /** Binds Globals, Projection and Fog, each only when set. Mods inject at the end. */
    public static void bindDefaultUniforms(RenderPass pass) {
        if (globalSettingsUniform != null) {
            pass.setUniform("Globals", globalSettingsUniform);
        }
        if (projectionMatrix != null) {
            pass.setUniform("Projection", projectionMatrix);
        }
        if (shaderFog != null) {
            pass.setUniform("Fog", shaderFog);
        }
    }

    /** Compiles through the device once per pipeline. */
    public static synchronized CompiledRenderPipeline getCompiledPipeline(RenderPipeline pipeline) {
        return COMPILED.computeIfAbsent(pipeline, getDevice()::precompilePipeline);
    }
}
