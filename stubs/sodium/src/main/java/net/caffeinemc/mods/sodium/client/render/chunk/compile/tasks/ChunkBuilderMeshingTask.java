// Stand-in for Sodium: meshes one chunk section, block by block, into ChunkBuildBuffers.
package net.caffeinemc.mods.sodium.client.render.chunk.compile.tasks;

import net.caffeinemc.mods.sodium.client.render.chunk.compile.ChunkBuildBuffers;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline.BlockRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline.FluidRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

public class ChunkBuilderMeshingTask {
    private final Level level;
    private final BlockPos origin;
    private final BlockRenderer blockRenderer = new BlockRenderer();
    private final FluidRenderer fluidRenderer = new FluidRenderer();

    public ChunkBuilderMeshingTask(Level level, int sectionX, int sectionY, int sectionZ) {
        this.level = level;
        this.origin = new BlockPos(sectionX << 4, sectionY << 4, sectionZ << 4);
    }

    /** Each block's fluid, then the block itself (liquid blocks have no model). */
    public ChunkBuildBuffers execute() {
        ChunkBuildBuffers buffers = new ChunkBuildBuffers();
        for (int i = 0; i < 4096; i++) {
            BlockPos local = new BlockPos(i & 15, i >> 8, i >> 4 & 15);
            BlockPos pos = origin.offset(local.getX(), local.getY(), local.getZ());
            // Reads the live level directly; Sodium's meshing task reads a copied world slice so
            // sections can be meshed off the main thread.
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) continue;
            if (!state.getFluidState().isEmpty()) fluidRenderer.render(level, state, state.getFluidState(), pos, local, buffers);
            if (!(state.getBlock() instanceof LiquidBlock)) blockRenderer.renderModel(level, state, pos, local, buffers);
        }
        return buffers;
    }
}
