// Stand-in for Sodium: meshes one block: a quad for each face open to air.
package net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline;

import net.caffeinemc.mods.sodium.client.model.quad.properties.ModelQuadFacing;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.ChunkBuildBuffers;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.caffeinemc.mods.sodium.client.render.chunk.vertex.format.ChunkVertexEncoder.Vertex;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderer {
    private final Vertex[] quad = Vertex.uninitializedQuad();

    /** localPos is the block's position in its section, the frame the vertices are written in. */
    public void renderModel(BlockGetter level, BlockState state, BlockPos pos, BlockPos localPos, ChunkBuildBuffers buffers) {
        for (Direction face : Direction.values()) {
            if (level.getBlockState(pos.relative(face)).isAir()) {
                writeFace(buffers, state.canOcclude() ? TerrainRenderPass.SOLID : TerrainRenderPass.CUTOUT, face, localPos, 1, quad);
            }
        }
    }

    /** One face of the block, its top at the given height (1 for a full block); white, fully lit. */
    static void writeFace(ChunkBuildBuffers buffers, TerrainRenderPass pass, Direction face, BlockPos local, float height,
                          Vertex[] quad) {
        int axis = face.getStepX() != 0 ? 0 : face.getStepY() != 0 ? 1 : 2;
        for (int c = 0; c < 4; c++) {
            float[] p = new float[3];
            p[axis] = face.getStepX() + face.getStepY() + face.getStepZ() > 0 ? 1 : 0;
            p[(axis + 1) % 3] = c >> 1;
            p[(axis + 2) % 3] = (c + 1) >> 1 & 1;
            Vertex v = quad[c];
            v.x = local.getX() + p[0];
            v.y = local.getY() + p[1] * height;
            v.z = local.getZ() + p[2];
            v.color = 0xFFFFFFFF;
            v.u = p[(axis + 1) % 3];
            v.v = p[(axis + 2) % 3];
            v.light = 0xF000F0;
        }
        buffers.writeQuad(pass, ModelQuadFacing.VALUES[face.ordinal()], quad);
    }
}
