// Stand-in for Minecraft's GPU device: textures and buffers are byte arrays in memory.
package com.mojang.renderpearl.api;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Creates buffers and textures in memory and logs every render pass opened through its encoders. */
public class GpuDevice {
    private final DeviceInfo info = new DeviceInfo("Stand-in memory device", "In-memory device (no GPU)",
            true, new DeviceInfo.DeviceLimits(16384));
    private final List<RenderPass> passes = new ArrayList<>();

    /** A buffer holding a copy of the remaining bytes of contents (its position is left alone). */
    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer contents) {
        GpuBuffer buffer = new GpuBuffer(label.get(), usage, contents.remaining());
        buffer.upload(0, contents);
        return buffer;
    }

    /** A zeroed buffer of size bytes. */
    public GpuBuffer createBuffer(Supplier<String> label, int usage, int size) {
        return new GpuBuffer(label.get(), usage, size);
    }

    /** A zeroed texture; each side must fit the device's maximum texture size. */
    public GpuTexture createTexture(Supplier<String> label, int usage, GpuFormat format, int width, int height,
                                    int depthOrLayers, int mipLevels) {
        int max = info.limits().maxTextureSize();
        if (width > max || height > max) {
            throw new IllegalArgumentException("texture " + width + "x" + height + " exceeds the maximum size " + max);
        }
        return new GpuTexture(label.get(), usage, format, width, height, depthOrLayers, mipLevels);
    }

    public GpuTextureView createTextureView(GpuTexture texture) {
        if (texture.isClosed()) throw new IllegalStateException("texture " + texture.label() + " is closed");
        return new GpuTextureView(texture);
    }

    public CommandEncoder createCommandEncoder() { return new CommandEncoder(passes::add); }
    public DeviceInfo getDeviceInfo() { return info; }

    /** Nothing is compiled: the pipeline is only wrapped, valid when it names both shaders. */
    public CompiledRenderPipeline precompilePipeline(RenderPipeline pipeline) {
        return new CompiledRenderPipeline(pipeline);
    }

    /** Every pass opened since the last {@link #clearPasses()}, in order. */
    public List<RenderPass> passes() { return List.copyOf(passes); }
    public void clearPasses() { passes.clear(); }
}
