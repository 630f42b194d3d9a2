// Stand-in for Minecraft: the stem of twisting vines.
package net.minecraft.world.level.block;

public class TwistingVinesPlantBlock extends Block {
    public TwistingVinesPlantBlock(Properties properties) {
        super(properties);
    }
}
