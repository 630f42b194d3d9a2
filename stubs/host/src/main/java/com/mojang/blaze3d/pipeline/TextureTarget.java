// Stand-in for Minecraft's off-screen render target; the same as RenderTarget.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    public TextureTarget(String label, int width, int height, boolean useDepth) {
        super(label, width, height, useDepth);
    }
}
