// Stand-in for Minecraft: a 16-block-wide column of sections, with its biome.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One biome covers the whole column here, where the game keeps a biome for each 4×4×4 cell of
 * every section.
 */
public class LevelChunk {
    public final int x;
    public final int z;
    private final int minY;
    private final LevelChunkSection[] sections;
    private Holder<Biome> biome;

    public LevelChunk(int x, int z, int minY, int height, Holder<Biome> biome) {
        this.x = x;
        this.z = z;
        this.minY = minY;
        this.sections = new LevelChunkSection[height >> 4];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
        this.biome = biome;
    }

    public int getSectionsCount() {
        return sections.length;
    }

    public LevelChunkSection getSection(int index) {
        return sections[index];
    }

    public BlockState getBlockState(int x, int y, int z) {
        int index = (y - minY) >> 4;
        if (index < 0 || index >= sections.length) return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        return sections[index].getBlockState(x & 15, (y - minY) & 15, z & 15);
    }

    public void setBlockState(int x, int y, int z, BlockState state) {
        sections[(y - minY) >> 4].setBlockState(x & 15, (y - minY) & 15, z & 15, state);
    }

    public Holder<Biome> getBiome() {
        return biome;
    }

    public void setBiome(Holder<Biome> biome) {
        this.biome = biome;
    }
}
