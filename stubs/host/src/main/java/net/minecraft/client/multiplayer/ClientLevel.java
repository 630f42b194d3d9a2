// Stand-in for Minecraft: the level as the client sees it.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.DimensionType;

public class ClientLevel extends Level {
    /** The End's sky flash: its intensity and direction while one is on. */
    private float endFlashIntensity;
    private float endFlashXAngle;
    private float endFlashYAngle;

    public ClientLevel(ResourceKey<Level> dimension, DimensionType type, Biome biome) {
        super(dimension, type, biome);
    }

    public Iterable<Entity> entitiesForRendering() {
        return entities;
    }

    @Override
    protected void onBlockChanged(BlockPos pos) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null && minecraft.level == this) {
            minecraft.levelRenderer.setBlockDirty(pos);
        }
    }

    public void setEndFlash(float intensity, float xAngle, float yAngle) {
        this.endFlashIntensity = intensity;
        this.endFlashXAngle = xAngle;
        this.endFlashYAngle = yAngle;
    }

    public float getEndFlashIntensity(float partialTick) {
        return dimensionType().skybox() == DimensionType.Skybox.END ? endFlashIntensity : 0.0F;
    }

    public float getEndFlashXAngle() {
        return endFlashXAngle;
    }

    public float getEndFlashYAngle() {
        return endFlashYAngle;
    }

    /** Brightness of the stars: none by day, full at midnight, dimmed by rain. */
    public float getStarBrightness(float partialTick) {
        float angle = getTimeOfDay(partialTick);
        float f = 1.0F - (float) (Math.cos(angle * Math.PI * 2) * 2.0 + 0.25);
        f = Math.max(0.0F, Math.min(1.0F, f));
        return f * f * 0.5F * (1.0F - getRainLevel(partialTick));
    }

    /** White clouds in dimensions that have them, none elsewhere. */
    public int getCloudColor(float partialTick) {
        return Double.isNaN(dimensionType().cloudHeight()) ? 0 : 0xFFFFFFFF;
    }
}
