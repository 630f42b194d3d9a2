/*
 * Maps block states and fluid states to small integer material codes. classify() runs a fixed
 * chain of tests where the first match wins: block type checks come first, then the light emission
 * and the block's registry path. Fluids are classed separately by fluid(), from their fluid tags.
 * The three plant classes from 100 up are interim values: resolve() must turn them into a plant
 * part, given a dropToAir value, before they name a final material, and every other code passes
 * through it unchanged.
 */
package cz.gartadex.notlighting.render;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.AzaleaBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CaveVinesBlock;
import net.minecraft.world.level.block.CaveVinesPlantBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.HangingRootsBlock;
import net.minecraft.world.level.block.KelpBlock;
import net.minecraft.world.level.block.KelpPlantBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.MushroomBlock;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.TwistingVinesBlock;
import net.minecraft.world.level.block.TwistingVinesPlantBlock;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.WeepingVinesBlock;
import net.minecraft.world.level.block.WeepingVinesPlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.material.FluidState;

/**
 * Material classes for blocks and fluids, used to pick how a face is shaded.
 */
public final class Materials {
    private Materials() {
    }

    /**
     * Codes 0 to 12 are final shading classes and may be compared directly.
     */
    public static final int NONE     = 0;
    public static final int LEAVES   = 1;
    // Plant parts, told apart by resolve().
    public static final int PLANT_ROOT = 2;
    public static final int PLANT_TIP  = 3;
    public static final int PLANT_TIP2 = 4;
    /** Vines, hanging roots and kelp. */
    public static final int VINE     = 5;
    public static final int WATER    = 6;
    public static final int LAVA     = 7;
    /** Nether portal. */
    public static final int PORTAL   = 8;
    /** Blocks emitting light level 6 or more, and magma blocks. */
    public static final int EMISSIVE = 9;
    /** Ores and ancient debris. */
    public static final int ORE      = 10;
    /** Metal, gem, polished and ice blocks listed in SHINY_BLOCKS. */
    public static final int SHINY    = 11;
    /** Ice, slime, honey and glass. */
    public static final int GLASSY   = 12;

    /** Plant classes still to be turned into a plant part by resolve(). */
    public static final int CLASS_PLANT       = 100;
    /**
     * Double plants keep their half here so that resolve() can map the lower and upper halves to
     * different parts.
     */
    public static final int CLASS_DOUBLE_LOWER = 101;
    public static final int CLASS_DOUBLE_UPPER = 102;

    /** Block ids classed as SHINY. */
    private static final Set<String> SHINY_BLOCKS = Set.of(
            "iron_block", "gold_block", "diamond_block", "emerald_block", "netherite_block", "lapis_block",
            "copper_block", "waxed_copper_block", "cut_copper", "waxed_cut_copper", "copper_bulb", "waxed_copper_bulb",
            "chiseled_copper", "waxed_chiseled_copper", "copper_grate", "waxed_copper_grate", "exposed_copper", "waxed_exposed_copper",
            "amethyst_block", "budding_amethyst", "amethyst_cluster", "large_amethyst_bud", "medium_amethyst_bud", "small_amethyst_bud",
            "quartz_block", "smooth_quartz", "polished_diorite", "polished_andesite", "polished_granite", "polished_blackstone", "polished_deepslate", "polished_tuff",
            "packed_ice", "blue_ice", "obsidian", "crying_obsidian",
            "prismarine", "prismarine_bricks", "dark_prismarine", "heavy_core", "lodestone",
            "raw_gold_block", "raw_iron_block", "raw_copper_block");

    /** Block ids classed as GLASSY, besides the glass blocks. */
    private static final Set<String> GLASSY_BLOCKS = Set.of(
            "ice", "frosted_ice", "slime_block", "honey_block");

    /**
     * Order matters because the first match returns; for example, a plant that also emits light is
     * caught by the plant checks and never reaches EMISSIVE.
     */
    public static int classify(BlockState state) {
        Block block = state.getBlock();
        if (block instanceof NetherPortalBlock) return PORTAL;
        // Liquid blocks classify as NONE here; the water and lava classes come only from fluid().
        if (block instanceof LiquidBlock) return NONE;
        if (block instanceof LeavesBlock) return LEAVES;
        // The hasProperty check guards getValue, which throws for a state lacking the property.
        if (block instanceof DoublePlantBlock && state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
            return state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER
                    ? CLASS_DOUBLE_UPPER : CLASS_DOUBLE_LOWER;
        }
        // Hanging and climbing plants.
        if (block instanceof VineBlock || block instanceof CaveVinesBlock || block instanceof CaveVinesPlantBlock
                || block instanceof WeepingVinesBlock || block instanceof WeepingVinesPlantBlock
                || block instanceof TwistingVinesBlock || block instanceof TwistingVinesPlantBlock
                || block instanceof HangingRootsBlock || block instanceof KelpBlock
                || block instanceof KelpPlantBlock) {
            return VINE;
        }
        // Other plants, except the flat ones lying on the ground.
        if (block instanceof VegetationBlock && !(block instanceof MushroomBlock) && !(block instanceof AzaleaBlock)) {
            String path = path(block);
            // Ground-flat plants end as NONE rather than as a plant class, so resolve() leaves
            // them alone.
            if (path.equals("lily_pad") || path.endsWith("_petals")
                    || path.equals("wildflowers") || path.equals("leaf_litter")) {
                return NONE;
            }
            // Interim class; callers must run it through resolve() before using it as a shading
            // material.
            return CLASS_PLANT;
        }
        String path = path(block);
        // Emission is tested before the name lists, so a lit block whose name is also in an ore or
        // shiny test is classed EMISSIVE.
        if (state.getLightEmission() >= 6 || path.equals("magma_block")) {
            return EMISSIVE;
        }
        // The suffix test also catches variants such as deepslate_iron_ore and nether_gold_ore.
        if (path.endsWith("_ore") || path.equals("ancient_debris")) {
            return ORE;
        }
        if (SHINY_BLOCKS.contains(path)) return SHINY;
        // The suffix catches every colour, such as red_stained_glass, while red_stained_glass_pane
        // and glass_pane fail both the suffix and the exact matches.
        if (GLASSY_BLOCKS.contains(path) || path.endsWith("stained_glass")
                || path.equals("glass") || path.equals("tinted_glass")) {
            return GLASSY;
        }
        return NONE;
    }

    public static int fluid(FluidState fluid) {
        // Water is tested before lava, and any fluid in neither tag gives NONE.
        if (fluid.is(FluidTags.WATER)) return WATER;
        if (fluid.is(FluidTags.LAVA)) return LAVA;
        return NONE;
    }

    /**
     * Turns a plant class into a plant part: a value below 0.15 picks the lower part, anything
     * else the upper one. Other materials pass through unchanged.
     */
    public static int resolve(int material, float dropToAir) {
        return switch (material) {
            // The test is strictly less than 0.15, so a dropToAir of exactly 0.15 already gives
            // PLANT_TIP.
            case CLASS_PLANT, CLASS_DOUBLE_LOWER -> dropToAir < 0.15f ? PLANT_ROOT : PLANT_TIP;
            // Upper halves shift one part higher: 0.1 gives PLANT_TIP and 0.5 gives PLANT_TIP2.
            case CLASS_DOUBLE_UPPER -> dropToAir < 0.15f ? PLANT_TIP : PLANT_TIP2;
            default -> material;
        };
    }

    private static String path(Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        // A block with no registry key gets an empty path, which matches none of the name tests in
        // classify().
        return id == null ? "" : id.getPath();
    }
}
