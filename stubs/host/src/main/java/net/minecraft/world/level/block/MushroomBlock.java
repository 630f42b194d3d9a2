// Stand-in for Minecraft: a small mushroom.
package net.minecraft.world.level.block;

public class MushroomBlock extends VegetationBlock {
    public MushroomBlock(Properties properties) {
        super(properties);
    }
}
