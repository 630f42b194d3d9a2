// Stand-in for Minecraft: a two-block-tall plant, one state per half.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public class DoublePlantBlock extends VegetationBlock {
    public DoublePlantBlock(Properties properties) {
        super(properties);
    }

    /**
     * Unlike the game, the lower half is not registered as default.
     */
    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        builder.add(BlockStateProperties.DOUBLE_BLOCK_HALF);
    }
}
