// Stand-in for Minecraft's built-in vertex formats.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.vertex.VertexFormat.Element;

public final class DefaultVertexFormat {
    /** 32 bytes: position, colour, uv, light, normal. */
    public static final VertexFormat BLOCK = new VertexFormat("block",
            Element.POSITION, Element.COLOR, Element.UV0, Element.UV2, Element.NORMAL);

    private DefaultVertexFormat() {}
}
