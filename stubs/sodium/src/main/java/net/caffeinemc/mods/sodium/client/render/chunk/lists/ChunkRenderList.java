// Stand-in for Sodium: the sections of one region to draw, by section id.
package net.caffeinemc.mods.sodium.client.render.chunk.lists;

import java.util.Arrays;

import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegion;

public class ChunkRenderList {
    private final RenderRegion region;
    private final byte[] sections = new byte[RenderRegion.SECTION_COUNT];
    private int size;

    public ChunkRenderList(RenderRegion region) {
        this.region = region;
    }

    public void add(int sectionId) {
        if (sectionId < 0 || sectionId >= RenderRegion.SECTION_COUNT) throw new IllegalArgumentException("section id " + sectionId);
        if (size == sections.length) throw new IllegalStateException("every section of " + region + " is listed already");
        sections[size++] = (byte) sectionId;
    }

    public RenderRegion getRegion() {
        return region;
    }

    public int size() {
        return size;
    }

    public int getSectionId(int index) {
        return sections[index] & 0xFF;
    }

    /** Whether both lists hold the same sections in the same order. */
    public boolean hasSameSections(ChunkRenderList other) {
        return Arrays.equals(sections, 0, size, other.sections, 0, other.size);
    }
}
