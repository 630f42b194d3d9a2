// Stand-in for Minecraft's GPU buffer: a byte array in memory.
package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GpuBuffer implements AutoCloseable {
    public static final int USAGE_COPY_DST = 8;
    public static final int USAGE_COPY_SRC = 16;
    public static final int USAGE_VERTEX = 32;
    public static final int USAGE_UNIFORM = 128;

    private final String label;
    private final int usage;
    private final int size;
    private byte[] bytes; // null once closed

    /** A zeroed buffer; the device creates these. */
    public GpuBuffer(String label, int usage, int size) {
        if (size < 0) throw new IllegalArgumentException("negative buffer size " + size);
        this.label = label;
        this.usage = usage;
        this.size = size;
        this.bytes = new byte[size];
    }

    public int size() { return size; }
    public int usage() { return usage; }
    public String label() { return label; }
    public GpuBufferSlice slice() { return new GpuBufferSlice(this, 0, size); }
    public GpuBufferSlice slice(int offset, int length) { return new GpuBufferSlice(this, offset, length); }

    /** A read-only little-endian view of the bytes. */
    public ByteBuffer contents() {
        return ByteBuffer.wrap(memory()).asReadOnlyBuffer().order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Device side of a write: copies data's remaining bytes to offset, leaving data's position alone. */
    public void upload(int offset, ByteBuffer data) {
        byte[] target = memory();
        int length = data.remaining();
        if (offset < 0 || (long) offset + length > size) {
            throw new IllegalArgumentException(length + " bytes at " + offset + " do not fit buffer " + label);
        }
        data.get(data.position(), target, offset, length);
    }

    private byte[] memory() {
        if (bytes == null) throw new IllegalStateException("buffer " + label + " is closed");
        return bytes;
    }

    @Override
    public void close() { bytes = null; }
    public boolean isClosed() { return bytes == null; }

    @Override
    public String toString() { return "GpuBuffer[" + label + ", " + size + " bytes]"; }
}
