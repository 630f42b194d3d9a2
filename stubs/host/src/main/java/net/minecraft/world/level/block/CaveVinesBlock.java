// Stand-in for Minecraft: the tip of cave vines.
package net.minecraft.world.level.block;

public class CaveVinesBlock extends Block {
    public CaveVinesBlock(Properties properties) {
        super(properties);
    }
}
