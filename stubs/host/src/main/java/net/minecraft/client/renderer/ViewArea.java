// Stand-in for Minecraft: the render sections of every loaded chunk of the level.
package net.minecraft.client.renderer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * The game's ViewArea is a fixed grid sized by render distance that moves with the camera; this
 * stub keeps a section for every loaded chunk and never drops one.
 */
public class ViewArea {
    private final Map<Long, SectionRenderDispatcher.RenderSection> sections = new HashMap<>();
    private final SectionRenderDispatcher dispatcher;
    private final int minSectionY;
    private final int maxSectionY;

    public ViewArea(SectionRenderDispatcher dispatcher, ClientLevel level) {
        this.dispatcher = dispatcher;
        this.minSectionY = level.getMinY() >> 4;
        this.maxSectionY = level.getMaxY() >> 4;
        for (LevelChunk chunk : level.loadedChunks()) {
            addChunk(chunk.x, chunk.z);
        }
    }

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFF) << 42 | ((long) z & 0x3FFFFF) << 20 | (y & 0xFFFFF);
    }

    public void addChunk(int chunkX, int chunkZ) {
        for (int sy = minSectionY; sy <= maxSectionY; sy++) {
            sections.putIfAbsent(key(chunkX, sy, chunkZ), dispatcher.new RenderSection(chunkX, sy, chunkZ));
        }
    }

    public int minSectionY() {
        return minSectionY;
    }

    /** The highest section y, inclusive. */
    public int maxSectionY() {
        return maxSectionY;
    }

    /** The section holding the block, or null outside the loaded area. */
    public SectionRenderDispatcher.RenderSection getRenderSectionAt(BlockPos pos) {
        return sections.get(key(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4));
    }

    public Collection<SectionRenderDispatcher.RenderSection> sections() {
        return sections.values();
    }
}
