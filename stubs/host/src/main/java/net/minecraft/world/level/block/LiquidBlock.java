// Stand-in for Minecraft: a block holding a fluid, such as water or lava.
package net.minecraft.world.level.block;

public class LiquidBlock extends Block {
    public LiquidBlock(Properties properties) {
        super(properties);
    }
}
