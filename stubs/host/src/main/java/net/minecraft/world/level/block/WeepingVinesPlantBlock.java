// Stand-in for Minecraft: the stem of weeping vines.
package net.minecraft.world.level.block;

public class WeepingVinesPlantBlock extends Block {
    public WeepingVinesPlantBlock(Properties properties) {
        super(properties);
    }
}
