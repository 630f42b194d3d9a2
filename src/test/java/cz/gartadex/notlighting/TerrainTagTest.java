/*
 * Checks that compiled chunk meshes carry a material tag in each vertex colour's alpha byte. It
 * also checks the rules by which Materials classifies block states and fluids and resolves plant
 * classes. The alphas helper compiles the section holding a block and reads back the tags of the
 * quads inside that block, from bottom to top.
 */
package cz.gartadex.notlighting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;

import cz.gartadex.notlighting.render.Materials;
import cz.gartadex.notlighting.render.TaggedBufferBuilder;
import cz.gartadex.notlighting.render.TerrainTagContext;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

import org.junit.jupiter.api.Test;

/** Job 10: material tags in compiled chunk meshes, and the rules of Materials. */
class TerrainTagTest {

    /**
     * Returns the distinct alpha bytes of every quad lying wholly within the given block's unit
     * cube, ordered by vertex height, so a block tagged differently low and high gives two values.
     */
    private static List<Integer> alphas(Minecraft game, int x, int y, int z) {
        SectionRenderDispatcher.RenderSection section = game.levelRenderer.viewArea().getRenderSectionAt(new BlockPos(x, y, z));
        // Compiling a dirty section first ensures its meshes exist before they are read.
        section.compileIfDirty(game.level);
        // Masking with 15 turns world coordinates into section-local ones, the space the mesh
        // positions are compared in; for example -48 & 15 is 0 and -2 & 15 is 14.
        float lx = x & 15, ly = y & 15, lz = z & 15;
        List<float[]> vertices = new ArrayList<>();
        for (ChunkSectionLayer layer : ChunkSectionLayer.values()) {
            MeshData mesh = section.getMesh(layer);
            // Vertices come in quads of four, and a layer with no mesh is skipped.
            for (int q = 0; mesh != null && q < mesh.vertexCount(); q += 4) {
                boolean inside = true;
                for (int i = q; i < q + 4; i++) {
                    inside &= mesh.x(i) >= lx && mesh.x(i) <= lx + 1 && mesh.y(i) >= ly && mesh.y(i) <= ly + 1
                        && mesh.z(i) >= lz && mesh.z(i) <= lz + 1;
                }
                // The top byte of the packed colour is the alpha, taken unsigned by >>> 24.
                for (int i = q; inside && i < q + 4; i++) vertices.add(new float[] {mesh.y(i), mesh.color(i) >>> 24});
            }
        }
        // The sort is stable, so vertices at the same height keep their layer order before
        // duplicates are dropped.
        vertices.sort(Comparator.comparingDouble(v -> v[0]));
        return vertices.stream().map(v -> (int) v[1]).distinct().toList();
    }

    /** Job 10: leaves, water, torch, glass, tall grass halves tagged in meshes; stone and later vertices untouched. */
    @Test
    void compiledMeshesCarryMaterials() {
        Minecraft game = TestGame.reset();
        // The stone block keeps the full alpha 255, so it carries no tag.
        assertEquals(List.of(255), alphas(game, -48, 10, 0));
        assertEquals(List.of(249), alphas(game, 8, 63, -3));
        assertEquals(List.of(246), alphas(game, 0, 64, 4));
        assertEquals(List.of(243), alphas(game, -2, 64, 3));
        // The block at y 64 and the one above it each give two tags, bottom first; 252 ends the
        // lower list and starts the upper one.
        assertEquals(List.of(253, 252), alphas(game, 4, 64, -2));
        assertEquals(List.of(252, 251), alphas(game, 4, 65, -2));
        assertEquals(List.of(254), alphas(game, -4, 69, -4));
        BufferBuilder buffer = new BufferBuilder(DefaultVertexFormat.BLOCK);
        ((TaggedBufferBuilder) buffer).notlighting$setContext(TerrainTagContext.get());
        buffer.addVertex(0, 0.5F, 0, 0x80123456, 0, 0, 0, 0, 0, 1, 0);
        assertEquals(0x80123456, buffer.build().color(0));
    }

    private static int classify(Block block) {
        return Materials.classify(block.defaultBlockState());
    }

    /** Classify order, double and flat plants, shiny and glassy names, fluids and resolve. */
    @Test
    void materialRules() {
        TestGame.start();
        assertEquals(Materials.PORTAL, classify(Blocks.NETHER_PORTAL));
        // Lava as a block classifies as NONE, while as a fluid below it maps to LAVA.
        assertEquals(Materials.NONE, classify(Blocks.LAVA));
        assertEquals(Materials.VINE, classify(Blocks.KELP));
        assertEquals(Materials.EMISSIVE, classify(Blocks.SOUL_LANTERN));
        assertEquals(Materials.EMISSIVE, classify(Blocks.MAGMA_BLOCK));
        assertEquals(Materials.ORE, classify(Blocks.DIAMOND_ORE));
        assertEquals(Materials.CLASS_DOUBLE_UPPER, Materials.classify(Blocks.TALL_GRASS.defaultBlockState()
            .setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER)));
        assertEquals(Materials.CLASS_DOUBLE_LOWER, Materials.classify(Blocks.TALL_GRASS.defaultBlockState()
            .setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER)));
        assertEquals(Materials.CLASS_PLANT, classify(Blocks.POPPY));
        // Flat and small plants such as lily pads, petals, mushrooms and azalea get no plant
        // class.
        assertEquals(Materials.NONE, classify(Blocks.LILY_PAD));
        assertEquals(Materials.NONE, classify(Blocks.PINK_PETALS));
        assertEquals(Materials.NONE, classify(Blocks.BROWN_MUSHROOM));
        assertEquals(Materials.NONE, classify(Blocks.AZALEA));
        assertEquals(Materials.SHINY, classify(Blocks.QUARTZ_BLOCK));
        assertEquals(Materials.GLASSY, classify(Blocks.ICE));
        assertEquals(Materials.WATER, Materials.fluid(FluidState.source(Fluids.WATER)));
        assertEquals(Materials.LAVA, Materials.fluid(FluidState.source(Fluids.LAVA)));
        assertEquals(Materials.NONE, Materials.fluid(Blocks.STONE.defaultBlockState().getFluidState()));
        // resolve turns a plant class plus the float argument into a tag; NaN on an upper half
        // still gives PLANT_TIP2, and a non-plant tag like LEAVES passes through.
        assertEquals(Materials.PLANT_ROOT, Materials.resolve(Materials.CLASS_PLANT, 0.1F));
        assertEquals(Materials.PLANT_TIP, Materials.resolve(Materials.CLASS_DOUBLE_LOWER, 0.15F));
        assertEquals(Materials.PLANT_TIP, Materials.resolve(Materials.CLASS_DOUBLE_UPPER, 0.1F));
        assertEquals(Materials.PLANT_TIP2, Materials.resolve(Materials.CLASS_DOUBLE_UPPER, Float.NaN));
        assertEquals(Materials.LEAVES, Materials.resolve(Materials.LEAVES, 0.0F));
    }
}
