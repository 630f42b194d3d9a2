package cz.gartadex.notlighting.render;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;

import cz.gartadex.notlighting.NotLightingClient;
import cz.gartadex.notlighting.NotLightingConfig;

import java.nio.ByteBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.FogType;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.lwjgl.system.MemoryStack;

/**
 * Builds the std140 per-frame uniform block (576 bytes, written at offset 48 of the buffer).
 */
public final class FrameData {
    /**
     * The fields written below fill exactly this size: 16 vec4/ivec4 slots (256 bytes) plus 5 mat4
     * (320 bytes) make 576. Adding, removing or reordering a put changes every later offset, so
     * SIZE and the reader of the block must change with it.
     */
    public static final int OFFSET = 48;
    public static final int SIZE = 576;

    // Feature flags bitfield.
    public static final int FLAG_ENABLED = 1;
    /**
     * Each flag's bit position is what ends up in the first int of the flags ivec4, so existing
     * values must keep their bit.
     */
    public static final int FLAG_WAVING = 1 << 1;
    public static final int FLAG_LIGHTING = 1 << 2;
    public static final int FLAG_WATER = 1 << 3;
    public static final int FLAG_GALAXY = 1 << 4;
    public static final int FLAG_PORTAL = 1 << 5;
    public static final int FLAG_GLOW = 1 << 6;
    public static final int FLAG_BLOOM = 1 << 7;
    public static final int FLAG_GODRAYS = 1 << 8;
    public static final int FLAG_GRADING = 1 << 9;
    public static final int FLAG_CAUSTICS = 1 << 10;
    public static final int FLAG_REFLECTIONS = 1 << 11;
    public static final int FLAG_SHADOWS = 1 << 12;
    public static final int FLAG_COLORED_LIGHT = 1 << 13;
    public static final int FLAG_PUDDLES = 1 << 14;
    public static final int FLAG_CLOUDS = 1 << 15;
    public static final int FLAG_PBR = 1 << 16;
    public static final int FLAG_REFRACTION = 1 << 17;
    public static final int FLAG_END_SKY = 1 << 18;

    /**
     * Taken once at class load; shader time counts from here.
     */
    private static final long START = System.nanoTime();
    /**
     * Only the low 16 bits are sent, so the shader sees 0..65535 repeating, never negative.
     */
    private static int frame;
    /** Smoothed 0..1 aurora visibility, eased towards its per-frame target. */
    private static float aurora;
    /** Smoothed 0..1 rain wetness, eased towards its per-frame target. */
    private static float wetness;
    /** Previous frame's timestamp, used for the elapsed-time eases. */
    private static long lastFrameNanos = System.nanoTime();

    private FrameData() {
    }

    /** Compute the feature bitmask from current state. */
    public static int flags(NotLightingConfig config) {
        // With the mod disabled nothing is set, not even FLAG_ENABLED.
        if (!config.enabled) {
            return 0;
        }
        int flags = FLAG_ENABLED;
        if (config.waving) {
            flags |= FLAG_WAVING;
        }
        if (config.lighting) {
            flags |= FLAG_LIGHTING;
        }
        if (config.water) {
            flags |= FLAG_WATER;
        }
        if (config.galaxy) {
            flags |= FLAG_GALAXY;
        }
        if (config.endSky) {
            flags |= FLAG_END_SKY;
        }
        if (config.portal) {
            flags |= FLAG_PORTAL;
        }
        if (config.glow) {
            flags |= FLAG_GLOW;
        }
        if (config.bloom) {
            flags |= FLAG_BLOOM;
        }
        if (config.godRays) {
            flags |= FLAG_GODRAYS;
        }
        if (config.colorGrading) {
            flags |= FLAG_GRADING;
        }
        if (config.caustics) {
            flags |= FLAG_CAUSTICS;
        }
        if (config.wantsReflections()) {
            flags |= FLAG_REFLECTIONS;
        }
        if (config.wantsShadows()) {
            flags |= FLAG_SHADOWS;
        }
        if (config.wantsColoredLight()) {
            flags |= FLAG_COLORED_LIGHT;
        }
        if (config.wantsPuddles()) {
            flags |= FLAG_PUDDLES;
        }
        if (config.wantsClouds()) {
            flags |= FLAG_CLOUDS;
        }
        // PBR needs both the config wish and loaded textures.
        if (config.wantsPbr() && PbrTextures.available()) {
            flags |= FLAG_PBR;
        }
        // Refraction follows whether the scene history is wanted, not a config field read here.
        if (ReflectionHistory.sceneWanted()) {
            flags |= FLAG_REFRACTION;
        }
        return flags;
    }

    /**
     * Whether the End sky should be shown through the boss fog: the mod and its End sky are enabled
     * and the current level uses the End skybox.
     */
    public static boolean endSkyThroughBossFog() {
        NotLightingConfig config = NotLightingClient.config();
        Minecraft minecraft = Minecraft.getInstance();
        // False with no level loaded.
        return config.enabled && config.endSky && minecraft.level != null
                && minecraft.level.dimensionType().skybox() == DimensionType.Skybox.END;
    }

    private static float smoothstep(float edge0, float edge1, float x) {
        // Edges may be reversed; with edge0 > edge1 the ramp falls instead. For example,
        // smoothstep(-0.06, 0.22, 0.08) gives t = 0.5 and returns 0.5.
        float t = Math.max(0.0f, Math.min(1.0f, (x - edge0) / (edge1 - edge0)));
        return t * t * (3.0f - 2.0f * t);
    }

    /** Linear interpolation, for GLSL-style scalar mix(). */
    private static float mix(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /** Floored modulo; also handles negative values. */
    private static double wrap(double value, double period) {
        // The result is in [0, period) for any sign; wrap(-10, 2048) = 2038.
        return value - Math.floor(value / period) * period;
    }

    /** Write the frame data into {@code buffer} at {@link #OFFSET}. */
    public static void write(GpuBuffer buffer, GameRenderState state, Matrix4fc projection) {
        Minecraft minecraft = Minecraft.getInstance();
        NotLightingConfig config = NotLightingClient.config();
        SkyRenderState sky = state.levelRenderState.skyRenderState;
        CameraRenderState camera = state.levelRenderState.cameraRenderState;

        // 0 overworld, 1 nether, 2 end, 3 for any other dimension or no level.
        int dimension = 3;
        if (minecraft.level != null) {
            if (minecraft.level.dimension() == Level.OVERWORLD) {
                dimension = 0;
            } else if (minecraft.level.dimension() == Level.NETHER) {
                dimension = 1;
            } else if (minecraft.level.dimension() == Level.END) {
                dimension = 2;
            }
        }

        // Only the overworld skybox fills the sun, moon, star and tint values; other skies keep
        // the defaults below.
        boolean hasSky = sky.skybox == DimensionType.Skybox.OVERWORLD;

        // sin/cos of the vanilla angles give the direction TOWARD the sun/moon (x along east-west,
        // y up).
        float sunX = 0;
        float sunY = 1;
        float moonX = 0;
        float moonY = -1;
        float sunVisibility = 0;
        float starVisibility = 0;
        float rain = 0;
        float starAngle = 0;
        // Atmosphere tint: a sunrise/sunset-strength envelope, dimmed by rain. Defaults to a
        // near-white tint for non-overworld skies.
        float tintR = 1;
        float tintG = 0.96f;
        float tintB = 0.90f;
        float tintAmount = 0;
        float horizonR = 0;
        float horizonG = 0;
        float horizonB = 0;

        if (hasSky) {
            // At angle 0 the sun is straight up (0, 1) and the moon straight down (0, -1).
            sunX = (float) -Math.sin(sky.sunAngle);
            sunY = (float) Math.cos(sky.sunAngle);
            moonX = (float) -Math.sin(sky.moonAngle);
            moonY = (float) Math.cos(sky.moonAngle);
            starAngle = sky.starAngle;
            // The rain amount grows as rainBrightness drops.
            rain = 1.0f - sky.rainBrightness;
            // Sun visibility fades in as the sun rises above the horizon.
            sunVisibility = smoothstep(-0.06f, 0.22f, sunY);
            // Star visibility, faded by rain.
            starVisibility = Math.min(1.0f, sky.starBrightness * 2.0f) * sky.rainBrightness;
            // Sunrise/sunset strength, peaking as the sun crosses the horizon.
            float horizonPeak = (float) Math.pow(Math.max(0.0f, 1.0f - Math.abs(sunY) / 0.42f), 1.5);
            // Hard cut: below sunY -0.2 the glow drops to zero although horizonPeak would still be
            // about 0.38 there. horizonPeak is 1 at sunY 0, about 0.35 at |sunY| 0.21, and 0 from
            // |sunY| 0.42 up.
            float horizonGate = sunY > -0.2f ? 1.0f : 0.0f;
            float horizonAmount = horizonPeak * horizonGate;
            tintAmount = horizonAmount;

            // Warm the tint towards orange/red around sunrise and sunset, darkened by rain.
            float baseTint = mix(1.0f, 0.45f, rain);
            // mix(1, 1, x) is always 1, so red only follows baseTint.
            tintR = baseTint * mix(1.0f, 1.0f, horizonAmount);
            tintG = baseTint * mix(0.96f, 0.58f, horizonAmount);
            tintB = baseTint * mix(0.90f, 0.30f, horizonAmount);
            // Vanilla sky color.
            if (sky.skyColor != null) {
                horizonR = sky.skyColor.x();
                horizonG = sky.skyColor.y();
                horizonB = sky.skyColor.z();
            }
        }

        float bossActive = 0.0f;
        // Boss fog only counts in the End, and only when the GUI exists.
        if (dimension == 2 && minecraft.gui != null && minecraft.gui.hud.getBossOverlay().shouldCreateWorldFog()) {
            bossActive = 1.0f;
        }

        // End flash: world direction of the flash (from its sky angles) and its current intensity.
        float flashIntensityEnd = 0.0f;
        float flashDirX = 0.0f, flashDirY = 1.0f, flashDirZ = 0.0f;
        // Near-zero flashes are skipped; the direction then stays straight up.
        if (sky.skybox == DimensionType.Skybox.END && sky.endFlashIntensity > 1.0e-5f) {
            Matrix4f rot = new Matrix4f()
                    .rotateY((float) Math.toRadians(180.0f - sky.endFlashYAngle))
                    .rotateX((float) Math.toRadians(-90.0f - sky.endFlashXAngle));
            // With both flash angles 0, this maps up (0,1,0) to (0,0,1).
            Vector3f dir = rot.transformDirection(new Vector3f(0.0f, 1.0f, 0.0f));
            flashDirX = dir.x;
            flashDirY = dir.y;
            flashDirZ = dir.z;
            flashIntensityEnd = sky.endFlashIntensity;
        }

        // 0 none, 1 water, 2 lava, 3 powder snow.
        int fluid = 0;
        if (camera.fogType == FogType.WATER) {
            fluid = 1;
        } else if (camera.fogType == FogType.LAVA) {
            fluid = 2;
        } else if (camera.fogType == FogType.POWDER_SNOW) {
            fluid = 3;
        }

        long now = System.nanoTime();
        // Wall-clock delta, clamped so a long stall can't jump the eases to their targets.
        float deltaSeconds = Math.min(0.25f, (now - lastFrameNanos) / 1.0e9f);
        // Updated on every call, so the eases assume one write per frame.
        lastFrameNanos = now;
        // Wraps every hour so the float keeps sub-millisecond resolution; near 3600 the step is
        // about 0.00024 s.
        float time = (float) ((now - START) / 1_000_000_000.0 % 3600.0);

        // Aurora target: overworld with visible stars, ramping up as the biome under the camera
        // gets colder.
        float auroraTarget = 0;
        // starVisibility is only above zero with the overworld sky.
        if (dimension == 0 && minecraft.level != null && starVisibility > 0) {
            float temperature = minecraft.level.getBiome(camera.blockPos).value().getBaseTemperature();
            // Reversed edges: 0 at temperature 0.35 or warmer, 1 at -0.1 or colder.
            auroraTarget = smoothstep(0.35f, -0.1f, temperature) * starVisibility;
        }
        // About 0.5 of the gap per second; at 60 fps that is about 0.8% per frame.
        aurora += (auroraTarget - aurora) * Math.min(1.0f, deltaSeconds * 0.5f);

        // Wetness target: overworld, puddles wanted, rain falling at the camera's biome, scaled by
        // the rain amount.
        float wetnessTarget = 0;
        // Snowy or dry biomes never wet, even while the level rains.
        if (dimension == 0 && minecraft.level != null && config.wantsPuddles() && rain > 0.0f) {
            Biome biome = minecraft.level.getBiome(camera.blockPos).value();
            if (biome.getPrecipitationAt(camera.blockPos, minecraft.level.getSeaLevel())
                    == Biome.Precipitation.RAIN) {
                // Saturates at rain 0.8.
                wetnessTarget = Math.min(1.0f, rain * 1.25f);
            }
        }
        // Faster ease while getting wet, slower while drying.
        wetness += (wetnessTarget - wetness)
                * Math.min(1.0f, deltaSeconds * (wetnessTarget > wetness ? 0.2f : 0.03f));

        // Full rain scales waves by 1.9.
        float waveStrength = config.waveStrength * (1.0f + rain * 0.9f); // rain/thunder rougher water

        Matrix4f viewRot = new Matrix4f(camera.viewRotationMatrix);
        // Inverse view-projection: reconstructs the world-space ray for any screen pixel.
        Matrix4f invViewProj = new Matrix4f(projection).mul(viewRot).invert();
        ReflectionHistory.prepare();
        boolean hasPrevCamera = ReflectionHistory.usable(camera.pos.x, camera.pos.y, camera.pos.z, dimension);
        // The previous camera values must be read before recordCamera below overwrites them with
        // this frame's.
        Matrix4fc prevViewProj = ReflectionHistory.previousViewProj();
        Matrix4fc prevHistoryProj = ReflectionHistory.previousProj();
        float cameraDeltaX = (float) (camera.pos.x - ReflectionHistory.previousX());
        float cameraDeltaY = (float) (camera.pos.y - ReflectionHistory.previousY());
        float cameraDeltaZ = (float) (camera.pos.z - ReflectionHistory.previousZ());
        ReflectionHistory.recordCamera(projection, viewRot, camera.pos, dimension);

        // 0 with no level, matching the heightmap fallback.
        int worldMinY = minecraft.level != null ? minecraft.level.getMinY() : 0;
        // The camera-local height map is only kept up to date in the overworld when shadows,
        // puddles or water need it.
        boolean heightmapWanted = dimension == 0 && (config.wantsShadows() || config.wantsPuddles() || config.wantsWater());
        // Called even when unwanted so the texture still exists for binding.
        HeightmapTexture.update(minecraft.level, camera.blockPos.getX(), camera.blockPos.getZ(),
                heightmapWanted);
        // Colored block light volume around the camera.
        boolean volumeWanted = config.wantsColoredLight();
        LightVolume.update(minecraft.level, camera.blockPos, volumeWanted);
        boolean cloudMapReady = heightmapWanted && HeightmapTexture.ready();
        float cloudMapTopY = HeightmapTexture.highestTop(worldMinY);

        // Directional shadows: the light is the sun while it is above the horizon, else the moon.
        ShadowRenderer.prepareFrame(dimension == 0 && config.wantsShadows() && minecraft.level != null,
                sunY > 0.0f ? sunX : moonX, sunY > 0.0f ? sunY : moonY, 0.0f, camera.pos, config.shadowQuality);
        boolean shadowsActive = ShadowRenderer.frameEnabled();

        // Volumetric clouds.
        boolean cloudsWanted = VolumetricClouds.wanted(state, config);
        float thunderLevel = minecraft.level != null
                ? minecraft.level.getThunderLevel(state.levelRenderState.worldPartialTicks) : 0.0f;
        // Negative when the camera is above the cloud layer.
        float cloudCameraHeight = (float) (state.levelRenderState.cloudHeight - 2.0 - camera.pos.y);
        // Cloud ambient rises with rain and thunder.
        float cloudAmbient = mix(0.62f, 1.15f, rain) + thunderLevel * 0.12f;
        // 68266667 × 0.03 ≈ 2048000.01, about 1000 × 2048, so the reset stays nearly seamless
        // after wrapping by 2048 while the double keeps its precision.
        double cloudOffsetXRaw = (state.levelRenderState.gameTime % 68266667L
                + state.levelRenderState.worldPartialTicks) * 0.03;
        float cloudOffsetX = (float) wrap(camera.pos.x + cloudOffsetXRaw, 2048.0);
        float cloudOffsetZ = (float) wrap(camera.pos.z + 3.96, 2048.0);
        // cloudRange is in chunks: 12 gives 192, clamped up to 512; 64 gives 1024.
        float cloudFade = Math.max(512.0f, Math.min(4096.0f, state.optionsRenderState.cloudRange * 16.0f));
        // Receives only the wind offset, without the camera position.
        VolumetricClouds.recordFrame(projection, viewRot, camera.pos, wrap(cloudOffsetXRaw, 2048.0));

        // The bytes live on the thread's stack, so they must be uploaded before the try block
        // ends.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // The put order is the block layout. The flags ivec4 carries flags, dimension code,
            // fluid code and the 16-bit frame counter. Only four entries of the previous
            // projection are sent.
            ByteBuffer bytes = Std140Builder.onStack(stack, SIZE)
                    .putVec4(sunX, sunY, 0.0f, sunVisibility)
                    .putVec4(moonX, moonY, 0.0f, starVisibility)
                    .putVec4(horizonR, horizonG, horizonB, rain)
                    .putVec4(tintR, tintG, tintB, tintAmount)
                    .putVec4(time, starAngle, waveStrength, config.bloomStrength)
                    .putIVec4(flags(config), dimension, fluid, (frame++) & 0xFFFF)
                    .putVec4(aurora, wetness, bossActive, 0.0f)
                    .putMat4f(viewRot)
                    .putMat4f(projection)
                    .putMat4f(invViewProj)
                    .putMat4f(prevViewProj)
                    .putVec4(prevHistoryProj.m22(), prevHistoryProj.m32(), prevHistoryProj.m23(), prevHistoryProj.m33())
                    .putVec4(cameraDeltaX, cameraDeltaY, cameraDeltaZ, hasPrevCamera ? 1.0f : 0.0f)
                    .putVec4(worldMinY, cloudMapReady ? 1.0f : 0.0f, cloudMapTopY,
                            LightVolume.ready() && volumeWanted ? 1.0f : 0.0f)
                    .putIVec4(LightVolume.originX(), LightVolume.originY(),
                            LightVolume.originZ(), 0)
                    .putMat4f(ShadowRenderer.viewProj())
                    .putVec4(ShadowRenderer.edgeTexel(), shadowsActive ? 1.0f : 0.0f,
                            ShadowRenderer.depthBias(), ShadowRenderer.resolution())
                    .putVec4(ShadowRenderer.mapHoldsAllBlocks() ? 1.0f : 0.0f, 0.0f, 0.0f, 0.0f)
                    .putVec4(flashDirX, flashDirY, flashDirZ, flashIntensityEnd)
                    .putVec4(cloudCameraHeight, VolumetricClouds.THICKNESS,
                            cloudAmbient, cloudsWanted ? 1.0f : 0.0f)
                    .putVec4(cloudOffsetX, cloudOffsetZ, cloudFade,
                            Math.max(rain, thunderLevel))
                    .get();
            // Only bytes OFFSET..OFFSET+SIZE of the buffer are written; the first 48 are left
            // alone.
            RenderSystem.getDevice().createCommandEncoder().writeToBuffer(buffer.slice(OFFSET, SIZE), bytes);
        }
    }
}
