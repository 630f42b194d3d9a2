// Stand-in for Sodium: meshes one fluid: its surface, where no fluid of its kind is above.
package net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline;

import net.caffeinemc.mods.sodium.client.render.chunk.compile.ChunkBuildBuffers;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.caffeinemc.mods.sodium.client.render.chunk.vertex.format.ChunkVertexEncoder.Vertex;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class FluidRenderer {
    private final Vertex[] quad = Vertex.uninitializedQuad();

    public void render(BlockGetter level, BlockState state, FluidState fluid, BlockPos pos, BlockPos localPos,
                       ChunkBuildBuffers buffers) {
        if (level.getBlockState(pos.above()).getFluidState().getType() == fluid.getType()) return;
        // Only a flat top face is written here; Sodium's fluid renderer also meshes sides and
        // bottom, with sloped corners.
        BlockRenderer.writeFace(buffers, TerrainRenderPass.TRANSLUCENT, Direction.UP, localPos, fluid.getHeight(level, pos), quad);
    }
}
