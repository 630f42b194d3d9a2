// Stand-in for Minecraft: the block tags the mod reads.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> LEAVES = TagKey.create("block", "leaves");
    /** Blocks that stop motion, and so count for the motion-blocking height maps. */
    public static final TagKey<Block> BLOCKS_MOTION_IN_HEIGHTMAP = TagKey.create("block", "blocks_motion_in_heightmap");
    /** Blocks that let no particles or liquids drip through, like glass. */
    public static final TagKey<Block> IMPERMEABLE = TagKey.create("block", "impermeable");

    private BlockTags() {
    }
}
