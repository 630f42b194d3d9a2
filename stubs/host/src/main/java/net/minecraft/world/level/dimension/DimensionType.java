// Stand-in for Minecraft: a dimension's height range, sky and clouds.
package net.minecraft.world.level.dimension;

public record DimensionType(int minY, int height, Skybox skybox, boolean hasSkyLight, double cloudHeight) {
    /**
     * Minecraft defines no such constants; dimension types are data-driven.
     */
    public static final DimensionType OVERWORLD = new DimensionType(-64, 384, Skybox.OVERWORLD, true, 192.33);
    public static final DimensionType NETHER = new DimensionType(0, 256, Skybox.NONE, false, Double.NaN);
    public static final DimensionType END = new DimensionType(0, 256, Skybox.END, false, Double.NaN);

    public enum Skybox {
        NONE, OVERWORLD, END
    }
}
