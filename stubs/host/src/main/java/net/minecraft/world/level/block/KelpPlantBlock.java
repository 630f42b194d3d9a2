// Stand-in for Minecraft: the stem of kelp.
package net.minecraft.world.level.block;

public class KelpPlantBlock extends Block {
    public KelpPlantBlock(Properties properties) {
        super(properties);
    }
}
