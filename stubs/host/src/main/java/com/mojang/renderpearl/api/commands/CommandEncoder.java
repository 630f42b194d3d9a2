// Stand-in for Minecraft's command encoder: writes, clears and passes act on in-memory resources at once.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.joml.Vector4f;
import org.jspecify.annotations.Nullable;

/**
 * Usage rules: writes need USAGE_COPY_DST, pass targets USAGE_RENDER_ATTACHMENT. Closed resources
 * give IllegalStateException, bad arguments IllegalArgumentException.
 */
public class CommandEncoder {
    private final Consumer<RenderPass> passLog;

    /** The device hands in where opened passes are logged. */
    public CommandEncoder(Consumer<RenderPass> passLog) { this.passLog = passLog; }

    /** Copies data.remaining() bytes (data's position is left alone) to the start of the slice. */
    public void writeToBuffer(GpuBufferSlice slice, ByteBuffer data) {
        GpuBuffer buffer = slice.buffer();
        if (buffer.isClosed()) throw new IllegalStateException("buffer " + buffer.label() + " is closed");
        if ((buffer.usage() & GpuBuffer.USAGE_COPY_DST) == 0) {
            throw new IllegalArgumentException("buffer " + buffer.label() + " lacks USAGE_COPY_DST");
        }
        if (data.remaining() > slice.length()) {
            throw new IllegalArgumentException(data.remaining() + " bytes do not fit a slice of " + slice.length());
        }
        buffer.upload(slice.offset(), data);
    }

    /** Copies width*height tightly packed texels, read from data's position, into a rectangle of a mip. */
    public void writeToTexture(GpuTexture texture, ByteBuffer data, int mipLevel, int depthOrLayer, int destX,
                               int destY, int width, int height) {
        checkOpen(texture);
        if ((texture.usage() & GpuTexture.USAGE_COPY_DST) == 0) {
            throw new IllegalArgumentException("texture " + texture.label() + " lacks USAGE_COPY_DST");
        }
        texture.upload(data, mipLevel, depthOrLayer, destX, destY, width, height);
    }

    /** Sets every texel of a D32_FLOAT texture (all mips and layers) to depth. */
    public void clearDepthTexture(GpuTexture texture, double depth) {
        checkOpen(texture);
        if (!texture.format().isDepth()) throw new IllegalArgumentException(texture.label() + " is not a depth texture");
        fillAll(texture, texture.format().encode((float) depth, 0, 0, 0));
    }

    /** Sets every texel of a colour texture (all mips and layers) to an ARGB colour. */
    public void clearColorTexture(GpuTexture texture, int argb) {
        checkOpen(texture);
        if (texture.format().isDepth()) throw new IllegalArgumentException(texture.label() + " is not a colour texture");
        fillAll(texture, texture.format().encode(((argb >> 16) & 0xFF) / 255.0F, ((argb >> 8) & 0xFF) / 255.0F,
                (argb & 0xFF) / 255.0F, (argb >>> 24) / 255.0F));
    }

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, Optional<Vector4f> clearColor) {
        return createRenderPass(label, color, clearColor, null, OptionalDouble.empty());
    }

    /** Opens a pass; present clear values really clear mip 0 of the targets. The pass is logged. */
    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, Optional<Vector4f> clearColor,
                                       @Nullable GpuTextureView depth, OptionalDouble clearDepth) {
        GpuTexture colorTexture = checkTarget(color);
        if (colorTexture.format().isDepth()) throw new IllegalArgumentException("colour target is a depth texture");
        if (depth != null) {
            GpuTexture depthTexture = checkTarget(depth);
            if (!depthTexture.format().isDepth()) throw new IllegalArgumentException("depth target is not depth");
            if (depthTexture.getWidth(0) != colorTexture.getWidth(0)
                    || depthTexture.getHeight(0) != colorTexture.getHeight(0)) {
                throw new IllegalArgumentException("colour and depth targets differ in size");
            }
        } else if (clearDepth.isPresent()) {
            throw new IllegalArgumentException("a depth clear without a depth target");
        }
        clearColor.ifPresent(c -> colorTexture.fill(0, colorTexture.format().encode(c.x, c.y, c.z, c.w)));
        if (depth != null && clearDepth.isPresent()) {
            depth.texture().fill(0, GpuFormat.D32_FLOAT.encode((float) clearDepth.getAsDouble(), 0, 0, 0));
        }
        RenderPass pass = new RenderPass(label.get(), color, depth);
        passLog.accept(pass);
        return pass;
    }

    private static GpuTexture checkTarget(GpuTextureView view) {
        if (view.isClosed()) throw new IllegalStateException("target " + view.texture().label() + " is closed");
        GpuTexture texture = view.texture();
        if ((texture.usage() & GpuTexture.USAGE_RENDER_ATTACHMENT) == 0) {
            throw new IllegalArgumentException("texture " + texture.label() + " lacks USAGE_RENDER_ATTACHMENT");
        }
        return texture;
    }

    private static void checkOpen(GpuTexture texture) {
        if (texture.isClosed()) throw new IllegalStateException("texture " + texture.label() + " is closed");
    }

    private static void fillAll(GpuTexture texture, byte[] texel) {
        for (int mip = 0; mip < texture.getMipLevels(); mip++) texture.fill(mip, texel);
    }
}
