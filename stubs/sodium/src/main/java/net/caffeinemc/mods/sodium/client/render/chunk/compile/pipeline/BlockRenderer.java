// Stand-in for Sodium: meshes one block: each face not hidden by its neighbour, or two crossed quads
// for shapes that are not full blocks.
package net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline;

import net.caffeinemc.mods.sodium.client.model.quad.properties.ModelQuadFacing;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.ChunkBuildBuffers;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.caffeinemc.mods.sodium.client.render.chunk.vertex.format.ChunkVertexEncoder.Vertex;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderer {
    /** Four corners (x, y, z) per face, in Direction order: down, up, north, south, west, east. */
    private static final int[][] CORNERS = {
        {0, 0, 1, 0, 0, 0, 1, 0, 0, 1, 0, 1}, {0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0},
        {1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0}, {0, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1},
        {0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1}, {1, 1, 1, 1, 0, 1, 1, 0, 0, 1, 1, 0}
    };
    /** Brightness of each face, in Direction order. */
    private static final float[] SHADE = {0.5F, 1.0F, 0.8F, 0.8F, 0.6F, 0.6F};

    private final Vertex[] quad = Vertex.uninitializedQuad();

    /** Occluding blocks are solid; see-through blocks that collide (glass) are translucent; the rest cutout. */
    public static TerrainRenderPass passOf(BlockState state) {
        if (state.canOcclude()) return TerrainRenderPass.SOLID;
        if (state.blocksMotion() && !(state.getBlock() instanceof LeavesBlock)) return TerrainRenderPass.TRANSLUCENT;
        return TerrainRenderPass.CUTOUT;
    }

    /** localPos is the block's position in its section, the frame the vertices are written in. */
    public void renderModel(BlockGetter level, BlockState state, BlockPos pos, BlockPos localPos, ChunkBuildBuffers buffers) {
        TerrainRenderPass pass = passOf(state);
        int emission = state.getLightEmission();
        if (!state.blocksMotion() || state.getShape(level, pos).isEmpty()) {
            cross(buffers, pass, localPos, 0, 0, 1, 1, packLight(emission));
            cross(buffers, pass, localPos, 0, 1, 1, 0, packLight(emission));
            return;
        }
        for (Direction face : Direction.values()) {
            BlockState neighbor = level.getBlockState(pos.relative(face));
            // Hidden behind an occluding neighbour, or between two blocks of the same see-through kind.
            if (neighbor.canOcclude() || !state.canOcclude() && neighbor.getBlock() == state.getBlock()) continue;
            writeFace(buffers, pass, face, localPos, 1.0F, shade(face, 0xFFFFFFFF),
                packLight(Math.max(emission, neighbor.getLightEmission())), quad);
        }
    }

    /** A vertical quad across the block from (x0, z0) to (x1, z1). */
    private void cross(ChunkBuildBuffers buffers, TerrainRenderPass pass, BlockPos local, float x0, float z0, float x1,
                       float z1, int light) {
        float[] xs = {x0, x0, x1, x1}, ys = {0, 1, 1, 0}, us = {0, 0, 1, 1}, vs = {1, 0, 0, 1};
        for (int i = 0; i < 4; i++) {
            set(quad[i], local.getX() + xs[i], local.getY() + ys[i], local.getZ() + (i < 2 ? z0 : z1),
                0xFFFFFFFF, us[i], vs[i], light);
        }
        buffers.writeQuad(pass, ModelQuadFacing.UNASSIGNED, quad);
    }

    /** One face of the block, its top corners at the given height (1 for a full block). */
    static void writeFace(ChunkBuildBuffers buffers, TerrainRenderPass pass, Direction face, BlockPos local,
                          float height, int color, int light, Vertex[] quad) {
        int[] corners = CORNERS[face.ordinal()];
        for (int i = 0; i < 4; i++) {
            set(quad[i], local.getX() + corners[i * 3], local.getY() + corners[i * 3 + 1] * height,
                local.getZ() + corners[i * 3 + 2], color, i >> 1, (i + 1) >> 1 & 1, light);
        }
        buffers.writeQuad(pass, ModelQuadFacing.fromDirection(face), quad);
    }

    private static void set(Vertex vertex, float x, float y, float z, int color, float u, float v, int light) {
        vertex.x = x;
        vertex.y = y;
        vertex.z = z;
        vertex.color = color;
        vertex.u = u;
        vertex.v = v;
        vertex.light = light;
    }

    /** The colour with its red, green and blue scaled by the face's brightness. */
    static int shade(Direction face, int argb) {
        float s = SHADE[face.ordinal()];
        int r = (int) ((argb >> 16 & 255) * s), g = (int) ((argb >> 8 & 255) * s), b = (int) ((argb & 255) * s);
        return argb & 0xFF000000 | r << 16 | g << 8 | b;
    }

    /** Full sky light and the given block light. */
    static int packLight(int blockLight) {
        return 15 << 20 | blockLight << 4;
    }
}
