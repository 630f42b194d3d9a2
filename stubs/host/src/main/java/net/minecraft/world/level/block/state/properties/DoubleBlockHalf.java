// Stand-in for Minecraft: which half of a two-block-tall plant.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    UPPER, LOWER
}
