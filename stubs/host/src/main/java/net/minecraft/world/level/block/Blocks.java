// Stand-in for Minecraft: the small block registry of the stand-in world and the tests.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Blocks {
    public static final Block AIR = register("air", Block::new, Properties.of().air().mapColor(MapColor.NONE));
    public static final Block STONE = solid("stone", MapColor.STONE);
    public static final Block DIRT = solid("dirt", MapColor.DIRT);
    /**
     * Grass blocks and oak logs have a single state here; the game's have snowy and axis states.
     */
    public static final Block GRASS_BLOCK = solid("grass_block", MapColor.GRASS);
    public static final Block SAND = solid("sand", MapColor.SAND);
    public static final Block OAK_LOG = solid("oak_log", MapColor.WOOD);
    public static final Block NETHERRACK = solid("netherrack", MapColor.NETHER);
    public static final Block END_STONE = solid("end_stone", MapColor.SAND_END);
    public static final Block COAL_ORE = solid("coal_ore", MapColor.STONE);
    public static final Block IRON_ORE = solid("iron_ore", MapColor.STONE);
    public static final Block DIAMOND_ORE = solid("diamond_ore", MapColor.STONE);
    public static final Block IRON_BLOCK = solid("iron_block", MapColor.METAL);
    public static final Block QUARTZ_BLOCK = solid("quartz_block", MapColor.QUARTZ);
    public static final Block MAGMA_BLOCK = register("magma_block", Block::new,
        Properties.of().mapColor(MapColor.NETHER).lightLevel(state -> 3));
    public static final Block GLOWSTONE = register("glowstone", Block::new,
        Properties.of().mapColor(MapColor.SAND).lightLevel(state -> 15));
    public static final Block GLASS = register("glass", Block::new,
        Properties.of().noOcclusion().mapColor(MapColor.NONE).tags(BlockTags.IMPERMEABLE));
    public static final Block ICE = register("ice", Block::new,
        Properties.of().noOcclusion().lightBlock(1).mapColor(MapColor.ICE));
    public static final Block OAK_LEAVES = register("oak_leaves", LeavesBlock::new,
        Properties.of().noOcclusion().lightBlock(1).mapColor(MapColor.PLANT).tags(BlockTags.LEAVES));
    public static final Block WATER = register("water", LiquidBlock::new,
        Properties.of().noCollision().lightBlock(1).mapColor(MapColor.WATER).fluid(FluidState.source(Fluids.WATER)));
    public static final Block LAVA = register("lava", LiquidBlock::new,
        Properties.of().noCollision().mapColor(MapColor.FIRE).lightLevel(state -> 15).fluid(FluidState.source(Fluids.LAVA)));
    /**
     * A plain block that never collides here; the game's powder snow is its own block type that
     * holds up some entities, such as those wearing leather boots.
     */
    public static final Block POWDER_SNOW = register("powder_snow", Block::new,
        Properties.of().noCollision().lightBlock(1).mapColor(MapColor.QUARTZ));
    public static final Block SHORT_GRASS = plant("short_grass", VegetationBlock::new);
    /**
     * The game gives short grass, poppies, lily pads and pink petals their own block classes; here
     * each is a plain VegetationBlock.
     */
    public static final Block POPPY = plant("poppy", VegetationBlock::new);
    public static final Block LILY_PAD = plant("lily_pad", VegetationBlock::new);
    public static final Block PINK_PETALS = plant("pink_petals", VegetationBlock::new);
    public static final Block TALL_GRASS = plant("tall_grass", DoublePlantBlock::new);
    public static final Block BROWN_MUSHROOM = plant("brown_mushroom", MushroomBlock::new);
    public static final Block AZALEA = register("azalea", AzaleaBlock::new, Properties.of().noOcclusion().mapColor(MapColor.PLANT));
    public static final Block VINE = plant("vine", VineBlock::new);
    public static final Block KELP = register("kelp", KelpBlock::new,
        Properties.of().noCollision().lightBlock(1).mapColor(MapColor.WATER).fluid(FluidState.source(Fluids.WATER)));
    public static final Block TORCH = emitter("torch", 14, MapColor.NONE);
    /**
     * Lanterns get the torch's box here; the game's lanterns use a wider, lower shape.
     */
    public static final Block LANTERN = emitter("lantern", 15, MapColor.METAL);
    public static final Block SOUL_LANTERN = emitter("soul_lantern", 10, MapColor.METAL);
    /**
     * The game's portal has an axis state; this one has a single state.
     */
    public static final Block NETHER_PORTAL = register("nether_portal", NetherPortalBlock::new,
        Properties.of().noCollision().mapColor(MapColor.NONE).lightLevel(state -> 11));

    private Blocks() {
    }

    public static <B extends Block> B register(String name, Function<Properties, B> factory, Properties properties) {
        // Whatever stops motion counts for the motion-blocking height maps.
        if (properties.blocksMotionInHeightmap()) {
            properties.tags(BlockTags.BLOCKS_MOTION_IN_HEIGHTMAP);
        }
        return BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(name), factory.apply(properties));
    }

    private static Block solid(String name, MapColor color) {
        return register(name, Block::new, Properties.of().mapColor(color));
    }

    private static Block plant(String name, Function<Properties, Block> factory) {
        return register(name, factory, Properties.of().noCollision().mapColor(MapColor.PLANT));
    }

    private static Block emitter(String name, int light, MapColor color) {
        return register(name, Block::new, Properties.of().noCollision().mapColor(color)
            .shape(VoxelShape.box(6, 0, 6, 10, 10, 10)).lightLevel(state -> light));
    }
}
