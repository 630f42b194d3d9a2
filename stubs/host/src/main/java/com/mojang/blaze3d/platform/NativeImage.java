// Stand-in for Minecraft's NativeImage: RGBA pixels in native memory, decoded with ImageIO.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.lwjgl.system.MemoryUtil;

/** Four bytes per pixel in the order R, G, B, A, so a little-endian int reads 0xAABBGGRR. */
public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private long pointer;

    /** A zeroed image. */
    public NativeImage(int width, int height) {
        if (width < 1 || height < 1) throw new IllegalArgumentException("bad image size " + width + "x" + height);
        this.width = width;
        this.height = height;
        this.pointer = MemoryUtil.nmemCalloc(1, (long) width * height * 4);
        if (pointer == 0L) throw new OutOfMemoryError("no memory for a " + width + "x" + height + " image");
    }

    /** Decodes an image (PNG or any format ImageIO reads). */
    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage decoded;
        try {
            decoded = ImageIO.read(in);
        } catch (RuntimeException e) {
            throw new IOException("unreadable image", e);
        }
        if (decoded == null) throw new IOException("unreadable image");
        NativeImage image = new NativeImage(decoded.getWidth(), decoded.getHeight());
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                int argb = decoded.getRGB(x, y);
                image.setPixel(x, y, argb & 0xFF00FF00 | (argb >> 16) & 0xFF | (argb & 0xFF) << 16);
            }
        }
        return image;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public long getPointer() {
        if (pointer == 0L) throw new IllegalStateException("image is closed");
        return pointer;
    }

    /** The pixel as 0xAABBGGRR. */
    public int getPixel(int x, int y) {
        long at = address(x, y);
        return (MemoryUtil.memGetByte(at) & 0xFF) | (MemoryUtil.memGetByte(at + 1) & 0xFF) << 8
                | (MemoryUtil.memGetByte(at + 2) & 0xFF) << 16 | (MemoryUtil.memGetByte(at + 3) & 0xFF) << 24;
    }

    /** Sets a pixel given as 0xAABBGGRR. */
    public void setPixel(int x, int y, int abgr) {
        long at = address(x, y);
        MemoryUtil.memPutByte(at, (byte) abgr);
        MemoryUtil.memPutByte(at + 1, (byte) (abgr >> 8));
        MemoryUtil.memPutByte(at + 2, (byte) (abgr >> 16));
        MemoryUtil.memPutByte(at + 3, (byte) (abgr >>> 24));
    }

    private long address(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("pixel " + x + "," + y + " outside " + width + "x" + height);
        }
        return getPointer() + ((long) y * width + x) * 4L;
    }

    /** Frees the pixels; closing twice is fine. */
    @Override
    public void close() {
        if (pointer != 0L) {
            MemoryUtil.nmemFree(pointer);
            pointer = 0L;
        }
    }
}
