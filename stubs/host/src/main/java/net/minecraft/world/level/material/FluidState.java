// Stand-in for Minecraft: the fluid in a block, with its amount (8 = a source).
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;

public record FluidState(Fluid type, int amount) {
    public static final FluidState EMPTY = new FluidState(Fluids.EMPTY, 0);

    public static FluidState source(Fluid fluid) {
        return new FluidState(fluid, 8);
    }

    public Fluid getType() {
        return type;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public boolean is(TagKey<Fluid> tag) {
        return type.is(tag);
    }

    /** Surface height within the block; a full column (fluid above) reaches the top. */
    public float getHeight(BlockGetter level, BlockPos pos) {
        if (isEmpty()) return 0.0F;
        return level.getBlockState(pos.above()).getFluidState().type == type ? 1.0F : amount / 9.0F;
    }
}
