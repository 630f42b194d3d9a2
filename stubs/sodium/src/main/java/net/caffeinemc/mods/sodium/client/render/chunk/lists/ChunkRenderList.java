// Stand-in for Sodium: the sections of one region to draw, by section id.
package net.caffeinemc.mods.sodium.client.render.chunk.lists;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegion;

public class ChunkRenderList {
    private final RenderRegion region;
    private final IntArrayList sections = new IntArrayList();

    public ChunkRenderList(RenderRegion region) { this.region = region; }
    public void add(int sectionId) { sections.add(sectionId); }
    public RenderRegion getRegion() { return region; }
    public int size() { return sections.size(); }
    public int getSectionId(int index) { return sections.getInt(index); }
}
