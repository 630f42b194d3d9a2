// Stand-in for Minecraft's GPU texture view: a handle on a whole in-memory texture.
package com.mojang.renderpearl.api.textures;

public class GpuTextureView implements AutoCloseable {
    private final GpuTexture texture;
    private boolean closed;

    public GpuTextureView(GpuTexture texture) { this.texture = texture; }
    public GpuTexture texture() { return texture; }

    @Override
    public void close() { closed = true; }

    /** Closed itself, or its texture was closed. */
    public boolean isClosed() { return closed || texture.isClosed(); }

    @Override
    public String toString() { return "GpuTextureView[" + texture.label() + "]"; }
}
