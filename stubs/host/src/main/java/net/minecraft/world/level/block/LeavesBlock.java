// Stand-in for Minecraft: leaves, each face of which lets some light through.
package net.minecraft.world.level.block;

public class LeavesBlock extends Block {
    public LeavesBlock(Properties properties) {
        super(properties);
    }
}
