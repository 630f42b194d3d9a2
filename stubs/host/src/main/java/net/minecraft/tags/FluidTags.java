// Stand-in for Minecraft: the fluid tags the mod reads.
package net.minecraft.tags;

import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    public static final TagKey<Fluid> WATER = TagKey.create("fluid", "water");
    public static final TagKey<Fluid> LAVA = TagKey.create("fluid", "lava");

    private FluidTags() {
    }
}
