// Stand-in for Minecraft's GPU texture: one byte array per mip level, in memory.
package com.mojang.renderpearl.api.textures;

import com.mojang.renderpearl.api.GpuFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Each mip level holds its layers one after another, each row-major with pixelSize bytes per texel. */
public class GpuTexture implements AutoCloseable {
    public static final int USAGE_COPY_DST = 1;
    public static final int USAGE_COPY_SRC = 2;
    public static final int USAGE_TEXTURE_BINDING = 4;
    public static final int USAGE_RENDER_ATTACHMENT = 8;

    private final String label;
    private final int usage;
    private final GpuFormat format;
    private final int width;
    private final int height;
    private final int depthOrLayers;
    private final int mipLevels;
    private byte[][] mips; // null once closed

    /** A zeroed texture; the device creates these. */
    public GpuTexture(String label, int usage, GpuFormat format, int width, int height, int depthOrLayers,
                      int mipLevels) {
        if (width < 1 || height < 1 || depthOrLayers < 1) {
            throw new IllegalArgumentException("bad texture size " + width + "x" + height + "x" + depthOrLayers);
        }
        int maxMips = 32 - Integer.numberOfLeadingZeros(Math.max(width, height)); // floor(log2) + 1
        if (mipLevels < 1 || mipLevels > maxMips) {
            throw new IllegalArgumentException(mipLevels + " mip levels for a " + width + "x" + height + " texture");
        }
        this.label = label;
        this.usage = usage;
        this.format = format;
        this.width = width;
        this.height = height;
        this.depthOrLayers = depthOrLayers;
        this.mipLevels = mipLevels;
        this.mips = new byte[mipLevels][];
        for (int mip = 0; mip < mipLevels; mip++) {
            long bytes = layerBytes(mip) * depthOrLayers;
            if (bytes > Integer.MAX_VALUE - 8) throw new IllegalArgumentException("texture " + label + " too large");
            mips[mip] = new byte[(int) bytes];
        }
    }

    public String label() { return label; }
    public int usage() { return usage; }
    public GpuFormat format() { return format; }

    public int getWidth(int mip) {
        checkMip(mip);
        return Math.max(1, width >> mip);
    }

    public int getHeight(int mip) {
        checkMip(mip);
        return Math.max(1, height >> mip);
    }

    public int getMipLevels() { return mipLevels; }

    /** A read-only little-endian view of one mip level (all layers). */
    public ByteBuffer mip(int level) {
        checkMip(level);
        return ByteBuffer.wrap(memory()[level]).asReadOnlyBuffer().order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Device side of a write: copies width*height tightly packed texels, read from data's position
     * on (which is left alone), into a rectangle of one layer of one mip level.
     */
    public void upload(ByteBuffer data, int mip, int layer, int x, int y, int w, int h) {
        byte[][] memory = memory();
        checkMip(mip);
        if (layer < 0 || layer >= depthOrLayers || x < 0 || y < 0 || w < 0 || h < 0
                || x + w > getWidth(mip) || y + h > getHeight(mip)) {
            throw new IllegalArgumentException("rectangle " + x + "," + y + " " + w + "x" + h + " of layer " + layer
                    + " is outside mip " + mip + " of " + label);
        }
        int ps = format.pixelSize();
        int rowBytes = w * ps;
        if (data.remaining() < (long) rowBytes * h) {
            throw new IllegalArgumentException(data.remaining() + " bytes given, " + rowBytes * h + " needed");
        }
        int base = (int) (layer * layerBytes(mip));
        for (int row = 0; row < h; row++) {
            int target = base + ((y + row) * getWidth(mip) + x) * ps;
            data.get(data.position() + row * rowBytes, memory[mip], target, rowBytes);
        }
    }

    /** Device side of a clear: sets every texel of every layer of one mip level to texel. */
    public void fill(int mip, byte[] texel) {
        checkMip(mip);
        byte[] level = memory()[mip];
        if (texel.length != format.pixelSize()) throw new IllegalArgumentException("texel size " + texel.length);
        for (int i = 0; i < level.length; i += texel.length) System.arraycopy(texel, 0, level, i, texel.length);
    }

    private long layerBytes(int mip) { return (long) getWidth(mip) * getHeight(mip) * format.pixelSize(); }

    private void checkMip(int mip) {
        if (mip < 0 || mip >= mipLevels) throw new IllegalArgumentException("no mip level " + mip + " in " + label);
    }

    private byte[][] memory() {
        if (mips == null) throw new IllegalStateException("texture " + label + " is closed");
        return mips;
    }

    @Override
    public void close() { mips = null; }
    public boolean isClosed() { return mips == null; }

    @Override
    public String toString() { return "GpuTexture[" + label + ", " + format + " " + width + "x" + height + "]"; }
}
