// Stand-in for Minecraft: an azalea bush.
package net.minecraft.world.level.block;

public class AzaleaBlock extends VegetationBlock {
    public AzaleaBlock(Properties properties) {
        super(properties);
    }
}
