// Stand-in for Minecraft: the shared block-state properties.
package net.minecraft.world.level.block.state.properties;

public final class BlockStateProperties {
    public static final EnumProperty<DoubleBlockHalf> DOUBLE_BLOCK_HALF = EnumProperty.create("half", DoubleBlockHalf.class);
    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    private BlockStateProperties() {
    }
}
