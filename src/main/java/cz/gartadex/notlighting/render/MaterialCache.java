package cz.gartadex.notlighting.render;

import net.minecraft.world.level.block.state.BlockState;

/**
 * The material of a block state, stored on the state itself through {@link Holder}.
 */
public final class MaterialCache {
    private MaterialCache() {
    }

    public static int of(BlockState state) {
        // The cast throws ClassCastException for any state whose class does not implement Holder.
        return ((Holder) state).notlighting$material();
    }

    public interface Holder {
        int notlighting$material();
    }
}
