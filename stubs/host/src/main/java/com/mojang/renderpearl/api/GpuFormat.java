// Stand-in for Minecraft's GPU texture formats: bytes per texel and how a colour is encoded.
package com.mojang.renderpearl.api;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public enum GpuFormat {
    RGBA8_UNORM(4, false),
    RGBA16_FLOAT(8, false),
    D32_FLOAT(4, true),
    R8_UNORM(1, false);

    private final int pixelSize;
    private final boolean depth;

    GpuFormat(int pixelSize, boolean depth) {
        this.pixelSize = pixelSize;
        this.depth = depth;
    }

    public int pixelSize() { return pixelSize; }
    public boolean isDepth() { return depth; }

    /** One texel of this format holding the given values (a depth format stores r as its depth). */
    public byte[] encode(float r, float g, float b, float a) {
        ByteBuffer out = ByteBuffer.allocate(pixelSize).order(ByteOrder.LITTLE_ENDIAN);
        switch (this) {
            case RGBA8_UNORM -> out.put(unorm(r)).put(unorm(g)).put(unorm(b)).put(unorm(a));
            case R8_UNORM -> out.put(unorm(r));
            case RGBA16_FLOAT -> out.putShort(toHalf(r)).putShort(toHalf(g)).putShort(toHalf(b)).putShort(toHalf(a));
            case D32_FLOAT -> out.putFloat(r);
        }
        return out.array();
    }

    private static byte unorm(float c) { return (byte) Math.round(Math.max(0.0F, Math.min(1.0F, c)) * 255.0F); }

    /** IEEE 754 half float bits of a float, rounded to nearest (ties away from zero). */
    public static short toHalf(float value) {
        int bits = Float.floatToIntBits(value);
        int sign = (bits >>> 16) & 0x8000;
        int exponent = (bits >>> 23) & 0xFF;
        int mantissa = bits & 0x7FFFFF;
        if (exponent == 0xFF) return (short) (sign | 0x7C00 | (mantissa != 0 ? 0x200 : 0)); // inf, NaN
        int e = exponent - 127 + 15;
        if (e >= 0x1F) return (short) (sign | 0x7C00); // too large: infinity
        if (e <= 0) { // subnormal half, or zero
            if (e < -10) return (short) sign;
            int full = mantissa | 0x800000;
            int shift = 14 - e;
            int half = full >> shift;
            if (((full >> (shift - 1)) & 1) != 0) half++;
            return (short) (sign | half);
        }
        int half = sign | e << 10 | mantissa >> 13;
        if ((mantissa & 0x1000) != 0) half++; // a carry into the exponent is still correct
        return (short) half;
    }
}
