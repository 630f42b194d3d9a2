// Stand-in for Minecraft: a plant standing on the ground.
package net.minecraft.world.level.block;

public class VegetationBlock extends Block {
    public VegetationBlock(Properties properties) {
        super(properties);
    }
}
