// Stand-in for Minecraft: a biome's temperature and whether it rains or snows.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public class Biome {
    private final float baseTemperature;
    private final boolean hasPrecipitation;

    public Biome(float baseTemperature, boolean hasPrecipitation) {
        this.baseTemperature = baseTemperature;
        this.hasPrecipitation = hasPrecipitation;
    }

    public float getBaseTemperature() {
        return baseTemperature;
    }

    /** Colder with height above sea level: 0.0125 per 8 blocks. */
    public float getTemperature(BlockPos pos, int seaLevel) {
        float above = Math.max(0, pos.getY() - seaLevel - 16);
        return baseTemperature - above * 0.05F / 40.0F;
    }

    public Precipitation getPrecipitationAt(BlockPos pos, int seaLevel) {
        if (!hasPrecipitation) return Precipitation.NONE;
        return getTemperature(pos, seaLevel) < 0.15F ? Precipitation.SNOW : Precipitation.RAIN;
    }

    public enum Precipitation {
        NONE, RAIN, SNOW
    }
}
