// Stand-in for Minecraft's render target: an RGBA8 colour texture and an optional D32 depth texture.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuDevice;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import org.jspecify.annotations.Nullable;

public class RenderTarget {
    private static final int USAGE = GpuTexture.USAGE_COPY_DST | GpuTexture.USAGE_COPY_SRC
            | GpuTexture.USAGE_TEXTURE_BINDING | GpuTexture.USAGE_RENDER_ATTACHMENT;

    public int width;
    public int height;
    protected final String label;
    protected final boolean useDepth;
    private @Nullable GpuTexture colorTexture;
    private @Nullable GpuTextureView colorTextureView;
    private @Nullable GpuTexture depthTexture;
    private @Nullable GpuTextureView depthTextureView;

    public RenderTarget(String label, int width, int height, boolean useDepth) {
        this.label = label;
        this.useDepth = useDepth;
        createBuffers(width, height);
    }

    /** Recreates the textures at the new size, closing the old ones. */
    public void resize(int width, int height) {
        destroyBuffers();
        createBuffers(width, height);
    }

    /**
     * This stub takes any width and height as given, while Minecraft's render target throws when a
     * side is not positive or is larger than the device's largest texture size.
     */
    private void createBuffers(int width, int height) {
        GpuDevice device = RenderSystem.getDevice();
        this.width = width;
        this.height = height;
        colorTexture = device.createTexture(() -> label + " / Color", USAGE, GpuFormat.RGBA8_UNORM, width, height, 1, 1);
        colorTextureView = device.createTextureView(colorTexture);
        if (useDepth) {
            depthTexture = device.createTexture(() -> label + " / Depth", USAGE, GpuFormat.D32_FLOAT, width, height, 1, 1);
            depthTextureView = device.createTextureView(depthTexture);
        }
    }

    /** Closes views, then textures. */
    public void destroyBuffers() {
        if (colorTexture != null) {
            colorTextureView.close();
            colorTexture.close();
        }
        if (depthTexture != null) {
            depthTextureView.close();
            depthTexture.close();
        }
        colorTexture = depthTexture = null;
        colorTextureView = depthTextureView = null;
    }

    /** Clears colour to argb and depth (if any) to 1.0. */
    public void clear(int argb) {
        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        if (colorTexture != null) encoder.clearColorTexture(colorTexture, argb);
        if (depthTexture != null) encoder.clearDepthTexture(depthTexture, 1.0);
    }

    public @Nullable GpuTexture getColorTexture() { return colorTexture; }
    public @Nullable GpuTexture getDepthTexture() { return depthTexture; }
    public @Nullable GpuTextureView getColorTextureView() { return colorTextureView; }
    public @Nullable GpuTextureView getDepthTextureView() { return depthTextureView; }
}
