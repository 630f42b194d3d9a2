/*
 * Memoizes a material code per block state: the first call classifies the state and stores the
 * result, and later calls only read the stored int.
 */
package cz.gartadex.notlighting.mixin;

import cz.gartadex.notlighting.render.MaterialCache;
import cz.gartadex.notlighting.render.Materials;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Caches the block's {@link Materials} classification on the block state itself, computing it
 * lazily on first access.
 */
@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class BlockStateBaseMixin implements MaterialCache.Holder {

    @Unique
    private int notlighting$material = -1;

    @Override
    public int notlighting$material() {
        int material = this.notlighting$material;
        if (material < 0) {
            material = Materials.classify((BlockState) (Object) this);
            this.notlighting$material = material;
        }
        return material;
    }
}
