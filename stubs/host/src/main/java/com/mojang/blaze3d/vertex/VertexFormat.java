// Stand-in for Minecraft's vertex format: a name and the elements each vertex stores, in order.
package com.mojang.blaze3d.vertex;

import java.util.List;

public final class VertexFormat {
    /** What a vertex can hold, with its size in bytes. */
    public enum Element {
        POSITION(12), // 3 floats
        COLOR(4),     // R, G, B, A bytes
        UV0(8),       // 2 floats
        UV2(4),       // light, 2 shorts
        NORMAL(4);    // 3 signed bytes and a padding byte

        private final int size;

        Element(int size) { this.size = size; }

        public int size() { return size; }
    }

    private final String name;
    private final List<Element> elements;
    private final int vertexSize;

    public VertexFormat(String name, Element... elements) {
        this.name = name;
        this.elements = List.of(elements);
        int size = 0;
        for (Element element : elements) size += element.size();
        this.vertexSize = size;
    }

    public String name() { return name; }
    public List<Element> elements() { return elements; }
    public boolean contains(Element element) { return elements.contains(element); }

    /** Bytes per vertex. */
    public int getVertexSize() { return vertexSize; }

    @Override
    public String toString() { return "VertexFormat[" + name + ", " + vertexSize + " bytes]"; }
}
