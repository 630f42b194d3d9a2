// Stand-in for Minecraft's GPU buffer slice: a byte range of an in-memory buffer.
package com.mojang.renderpearl.api.buffers;

public record GpuBufferSlice(GpuBuffer buffer, int offset, int length) {

    public GpuBufferSlice {
        if (offset < 0 || length < 0 || (long) offset + length > buffer.size()) {
            throw new IllegalArgumentException("slice " + offset + "+" + length + " is outside buffer "
                    + buffer.label() + " of " + buffer.size() + " bytes");
        }
    }
}
