// Stand-in for Minecraft's built-in vertex formats.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.vertex.VertexFormat.Element;

public final class DefaultVertexFormat {
    /** 32 bytes: position, colour, uv, light, normal. */
    public static final VertexFormat BLOCK = new VertexFormat("block",
            Element.POSITION, Element.COLOR, Element.UV0, Element.UV2, Element.NORMAL);
    /** 36 bytes: position, colour, uv, overlay, light, normal. */
    public static final VertexFormat NEW_ENTITY = new VertexFormat("new_entity",
            Element.POSITION, Element.COLOR, Element.UV0, Element.UV1, Element.UV2, Element.NORMAL);
    /** 16 bytes: position, colour. */
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color",
            Element.POSITION, Element.COLOR);

    private DefaultVertexFormat() {}
}
