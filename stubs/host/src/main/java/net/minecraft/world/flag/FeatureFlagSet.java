// Stand-in for Minecraft: a set of experimental feature flags (always empty here).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    private static final FeatureFlagSet EMPTY = new FeatureFlagSet();

    private FeatureFlagSet() { }
    public static FeatureFlagSet of() { return EMPTY; }
}
