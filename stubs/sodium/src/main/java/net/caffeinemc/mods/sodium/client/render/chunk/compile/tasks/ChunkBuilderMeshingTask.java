// Stand-in for Sodium: meshes one chunk section, block by block, into ChunkBuildBuffers.
package net.caffeinemc.mods.sodium.client.render.chunk.compile.tasks;

import net.caffeinemc.mods.sodium.client.render.chunk.compile.ChunkBuildBuffers;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline.BlockRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline.FluidRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;

public class ChunkBuilderMeshingTask {
    private final Level level;
    private final int sectionX;
    private final int sectionY;
    private final int sectionZ;
    private final BlockRenderer blockRenderer = new BlockRenderer();
    private final FluidRenderer fluidRenderer = new FluidRenderer();

    public ChunkBuilderMeshingTask(Level level, int sectionX, int sectionY, int sectionZ) {
        this.level = level;
        this.sectionX = sectionX;
        this.sectionY = sectionY;
        this.sectionZ = sectionZ;
    }

    /** The section's fluids first, then its blocks (liquid blocks have no block model). */
    public ChunkBuildBuffers execute() {
        ChunkBuildBuffers buffers = new ChunkBuildBuffers();
        int index = level.getSectionIndex(sectionY << 4);
        if (!level.hasChunk(sectionX, sectionZ) || index < 0 || index >= level.getChunk(sectionX, sectionZ).getSectionsCount()
            || level.getChunk(sectionX, sectionZ).getSection(index).hasOnlyAir()) {
            return buffers;
        }
        BlockGetter slice = copySlice(sectionX << 4, sectionY << 4, sectionZ << 4);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos localPos = new BlockPos.MutableBlockPos();
        for (int y = 0; y < 16; y++) {
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    pos.set((sectionX << 4) + x, (sectionY << 4) + y, (sectionZ << 4) + z);
                    BlockState state = slice.getBlockState(pos);
                    if (state.isAir()) continue;
                    localPos.set(x, y, z);
                    FluidState fluid = state.getFluidState();
                    if (!fluid.isEmpty()) {
                        fluidRenderer.render(slice, state, fluid, pos, localPos, buffers);
                    }
                    if (!(state.getBlock() instanceof LiquidBlock)) {
                        blockRenderer.renderModel(slice, state, pos, localPos, buffers);
                    }
                }
            }
        }
        return buffers;
    }

    /** The section's blocks and the layer around it, copied once, so meshing reads an array. */
    private BlockGetter copySlice(int minX, int minY, int minZ) {
        BlockState[] states = new BlockState[18 * 18 * 18];
        for (int x = 0; x < 18; x++) {
            for (int z = 0; z < 18; z++) {
                int bx = minX - 1 + x, bz = minZ - 1 + z;
                LevelChunk chunk = level.hasChunk(bx >> 4, bz >> 4) ? level.getChunk(bx >> 4, bz >> 4) : null;
                for (int y = 0; y < 18; y++) {
                    states[(y * 18 + z) * 18 + x] = chunk == null ? Blocks.AIR.defaultBlockState()
                        : chunk.getBlockState(bx, minY - 1 + y, bz);
                }
            }
        }
        return pos -> {
            int x = pos.getX() - minX + 1, y = pos.getY() - minY + 1, z = pos.getZ() - minZ + 1;
            return x >= 0 && x < 18 && y >= 0 && y < 18 && z >= 0 && z < 18 ? states[(y * 18 + z) * 18 + x]
                : level.getBlockState(pos);
        };
    }
}
