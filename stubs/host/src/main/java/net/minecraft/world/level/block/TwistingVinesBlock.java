// Stand-in for Minecraft: the tip of twisting vines.
package net.minecraft.world.level.block;

public class TwistingVinesBlock extends Block {
    public TwistingVinesBlock(Properties properties) {
        super(properties);
    }
}
