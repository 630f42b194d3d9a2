// Stand-in for Minecraft: the tip of kelp.
package net.minecraft.world.level.block;

public class KelpBlock extends Block {
    public KelpBlock(Properties properties) {
        super(properties);
    }
}
