// Stand-in for Sodium: meshes one fluid: each side where neither the same fluid nor an occluding block
// is next to it, and the surface at the fluid's height.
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

    /** Fluids are drawn in the translucent pass; localPos is the block's position in its section. */
    public void render(BlockGetter level, BlockState state, FluidState fluid, BlockPos pos, BlockPos localPos,
                       ChunkBuildBuffers buffers) {
        float height = fluid.getHeight(level, pos);
        int light = BlockRenderer.packLight(state.getLightEmission());
        for (Direction face : Direction.values()) {
            BlockState neighbor = level.getBlockState(pos.relative(face));
            if (neighbor.getFluidState().getType() == fluid.getType()) continue;
            // An occluding block hides the face, except a surface lower than the block's top.
            if (neighbor.canOcclude() && (face != Direction.UP || height >= 1.0F)) continue;
            BlockRenderer.writeFace(buffers, TerrainRenderPass.TRANSLUCENT, face, localPos, height,
                BlockRenderer.shade(face, 0xFFFFFFFF), light, quad);
        }
    }
}
