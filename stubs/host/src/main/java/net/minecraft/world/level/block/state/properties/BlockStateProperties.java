// Stand-in for Minecraft: the shared block-state properties.
package net.minecraft.world.level.block.state.properties;

public final class BlockStateProperties {
    public static final EnumProperty<DoubleBlockHalf> DOUBLE_BLOCK_HALF = EnumProperty.create("half", DoubleBlockHalf.class);

    private BlockStateProperties() {
    }
}
