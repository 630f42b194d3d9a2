// Stand-in for Minecraft's renderer: a blend function as four blend factors.
package com.mojang.renderpearl.api.pipeline;

public record BlendFunction(Factor sourceColor, Factor destColor, Factor sourceAlpha, Factor destAlpha) {
    public static final BlendFunction TRANSLUCENT = new BlendFunction(
            Factor.SRC_ALPHA, Factor.ONE_MINUS_SRC_ALPHA, Factor.ONE, Factor.ONE_MINUS_SRC_ALPHA);
    public static final BlendFunction TRANSLUCENT_PREMULTIPLIED_ALPHA = new BlendFunction(
            Factor.ONE, Factor.ONE_MINUS_SRC_ALPHA, Factor.ONE, Factor.ONE_MINUS_SRC_ALPHA);

    public enum Factor {
        ZERO,
        ONE,
        SRC_ALPHA,
        ONE_MINUS_SRC_ALPHA,
        DST_ALPHA,
        ONE_MINUS_DST_ALPHA
    }
}
