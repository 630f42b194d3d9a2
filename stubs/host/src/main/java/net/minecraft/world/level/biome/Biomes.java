// Stand-in for Minecraft: the biomes of the stand-in world.
package net.minecraft.world.level.biome;

public final class Biomes {
    public static final Biome PLAINS = new Biome(0.8F, true);
    public static final Biome SNOWY_PLAINS = new Biome(0.0F, true);
    public static final Biome NETHER_WASTES = new Biome(2.0F, false);
    public static final Biome THE_END = new Biome(0.5F, false);

    private Biomes() {
    }
}
