// Stand-in for Minecraft: the kinds of column height the level answers by scanning.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The game also stores per-chunk heights and tests leaves by block class, not tag.
 */
public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        WORLD_SURFACE(state -> !state.isAir()),
        MOTION_BLOCKING(state -> state.blocksMotion() || !state.getFluidState().isEmpty()),
        MOTION_BLOCKING_NO_LEAVES(state -> (state.blocksMotion() || !state.getFluidState().isEmpty())
            && !state.is(BlockTags.LEAVES));

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) {
            this.opaque = opaque;
        }

        public boolean isOpaque(BlockState state) {
            return opaque.test(state);
        }
    }
}
