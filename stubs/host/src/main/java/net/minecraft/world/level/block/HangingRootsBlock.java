// Stand-in for Minecraft: hanging roots.
package net.minecraft.world.level.block;

public class HangingRootsBlock extends Block {
    public HangingRootsBlock(Properties properties) {
        super(properties);
    }
}
