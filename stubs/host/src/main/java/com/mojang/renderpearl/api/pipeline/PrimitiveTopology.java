// Stand-in for Minecraft's renderer: how vertices form primitives.
package com.mojang.renderpearl.api.pipeline;

public enum PrimitiveTopology {
    TRIANGLES,
    TRIANGLE_STRIP,
    LINES,
    QUADS
}
