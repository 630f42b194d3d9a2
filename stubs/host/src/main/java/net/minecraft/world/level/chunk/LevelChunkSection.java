// Stand-in for Minecraft: a 16x16x16 cube of block states.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final BlockState[] states = new BlockState[4096];
    private int nonAir;

    public LevelChunkSection() {
        java.util.Arrays.fill(states, Blocks.AIR.defaultBlockState());
    }

    private static int index(int x, int y, int z) {
        return (y << 8) | (z << 4) | x;
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states[index(x, y, z)];
    }

    /**
     * Only non-air blocks are counted; Minecraft also counts ticking blocks and fluids here.
     */
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        int i = index(x, y, z);
        BlockState old = states[i];
        if (!old.isAir()) nonAir--;
        if (!state.isAir()) nonAir++;
        states[i] = state;
        return old;
    }

    public boolean hasOnlyAir() {
        return nonAir == 0;
    }
}
