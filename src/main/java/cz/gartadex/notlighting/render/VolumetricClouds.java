/*
 * Draws volumetric clouds in two GPU passes and falls back to vanilla clouds on any error.
 * ensureCreated builds the noise textures and a uniform buffer on its first call, then polls a
 * background noise job each frame until it can upload the result. recordFrame stores the camera
 * that prepare then uses: prepare writes a std140 frame block and marches into one of two low-res
 * RGBA16F targets, reading the other target as history. composite or compositeOwnPass then blends
 * the newest target over the main render target. Every caught RuntimeException sets the shared
 * failed flag, which makes wanted return false from then on.
 */
package cz.gartadex.notlighting.render;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import cz.gartadex.notlighting.NotLightingClient;
import cz.gartadex.notlighting.NotLightingConfig;

import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Util;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector4f;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

/**
 * Ray-marched volumetric clouds. The weather and shape noise textures are computed once in the
 * background by {@link CloudNoise}; each frame marches one low-res pass, reprojecting the previous
 * frame's result, into an RGBA16F texture that is then composited over the scene.
 */
public final class VolumetricClouds {

    /**
     * Binding names shared by the two layouts below and the setUniform calls in prepare and
     * composite.
     */
    public static final String MAP_UNIFORM = "NLCloudMap";
    public static final String SHAPE_UNIFORM = "NLCloudShape";
    public static final String HISTORY_UNIFORM = "NLCloudHistory";
    public static final String FRAME_UNIFORM = "NLCloudFrame";
    public static final String RESULT_UNIFORM = "NLClouds";

    /** Thickness of the cloud layer. */
    public static final float THICKNESS = 96.0F;

    /**
     * One mat4 of 64 bytes plus two vec4 of 16 bytes each gives 64 + 16 + 16 = 96, the exact size
     * written by prepare.
     */
    private static final int FRAME_SIZE = 96; // the std140 block, see the shaders

    /**
     * Bound in prepare: the map and shape noise, the previous result as history, and the per-frame
     * uniform block.
     */
    private static final BindGroupLayout MARCH_LAYOUT = BindGroupLayout.builder()
            .withUniform(MAP_UNIFORM, UniformType.COMBINED_IMAGE_SAMPLER)
            .withUniform(SHAPE_UNIFORM, UniformType.COMBINED_IMAGE_SAMPLER)
            .withUniform(HISTORY_UNIFORM, UniformType.COMBINED_IMAGE_SAMPLER)
            .withUniform(FRAME_UNIFORM, UniformType.UNIFORM_BUFFER)
            .build();

    /**
     * Bound in composite: only the latest march result.
     */
    private static final BindGroupLayout COMPOSITE_LAYOUT = BindGroupLayout.builder()
            .withUniform(RESULT_UNIFORM, UniformType.COMBINED_IMAGE_SAMPLER)
            .build();

    // writes the low-res result, no blending
    private static final RenderPipeline MARCH = RenderPipeline.builder()
            .withLocation(Identifier.fromNamespaceAndPath("notlighting", "pipeline/clouds_march"))
            .withVertexShader(Identifier.fromNamespaceAndPath("notlighting", "clouds/fullscreen"))
            .withFragmentShader(Identifier.fromNamespaceAndPath("notlighting", "clouds/march"))
            .withBindGroupLayout(BindGroupLayouts.GLOBALS)
            .withBindGroupLayout(MARCH_LAYOUT)
            .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
            .withColorTargetState(new ColorTargetState(Optional.empty(), GpuFormat.RGBA16_FLOAT, 15))
            .build();

    /**
     * Blends the premultiplied result onto the RGBA8 main colour target and tests against the
     * scene depth with GREATER_THAN_OR_EQUAL.
     */
    private static final RenderPipeline COMPOSITE = RenderPipeline.builder()
            .withLocation(Identifier.fromNamespaceAndPath("notlighting", "pipeline/clouds_composite"))
            .withVertexShader(Identifier.fromNamespaceAndPath("notlighting", "clouds/fullscreen"))
            .withFragmentShader(Identifier.fromNamespaceAndPath("notlighting", "clouds/composite"))
            .withBindGroupLayout(BindGroupLayouts.GLOBALS)
            .withBindGroupLayout(BindGroupLayouts.PROJECTION)
            .withBindGroupLayout(COMPOSITE_LAYOUT)
            .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
            .withColorTargetState(new ColorTargetState(
                    Optional.of(BlendFunction.TRANSLUCENT_PREMULTIPLIED_ALPHA),
                    GpuFormat.RGBA8_UNORM, 15))
            .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
            .build();

    /**
     * Null until the first ensureCreated call, which is how that method knows to create the GPU
     * resources.
     */
    private static GpuTexture map;
    private static GpuTextureView mapView;
    private static GpuTexture shape;
    private static GpuTextureView shapeView;
    /**
     * Set to null once consumed, whether it succeeded or failed, so the result is polled at most
     * once.
     */
    private static CompletableFuture<ByteBuffer[]> noise; // weather + shape
    /**
     * Stays false until the real noise is uploaded, and wanted refuses to march until then.
     */
    private static boolean noiseReady;

    // ping-pong pair: the shader reprojects the other one, so this one cannot be the target too
    private static final GpuTexture[] results = new GpuTexture[2];
    private static final GpuTextureView[] resultViews = new GpuTextureView[2];
    /**
     * Index of the newest result; the march writes to current ^ 1 and then flips this.
     */
    private static int current;
    /**
     * The size the result pair was last built for; any change forces both textures to be rebuilt.
     */
    private static int resultWidth;
    private static int resultHeight;

    private static GpuBuffer frameBuffer;
    /**
     * Counts successful marches; it feeds the per-frame jitter in the frame block.
     */
    private static int frameIndex;

    // this frame's camera, remembered for the next frame's reprojection
    private static final Matrix4f viewProj = new Matrix4f();
    private static double cameraX;
    private static double cameraY;
    private static double cameraZ;
    private static double wind;
    /**
     * Copied from the current camera fields only after a successful march, so the deltas in
     * prepare always span two marched frames.
     */
    private static final Matrix4f previousViewProj = new Matrix4f();
    private static double previousX;
    private static double previousY;
    private static double previousZ;
    private static double previousWind;
    /**
     * Cleared when clouds are not wanted or the targets are rebuilt, so a stale or blank texture
     * is never reprojected.
     */
    private static boolean historyValid;

    private static boolean failed; // latched: fall back to vanilla
    /**
     * Reset at the start of ensureCreated and prepare, set only after a march succeeds, and
     * cleared again if compositing throws.
     */
    private static boolean marched;

    private VolumetricClouds() {
    }

    /**
     * Does not block: while map is null it allocates the resources and starts the noise job; on
     * later calls it only checks whether the job has finished.
     */
    public static void ensureCreated() {
        marched = false;
        if (map == null) {
            map = RenderSystem.getDevice().createTexture(() -> "NotLighting cloud map",
                    GpuTexture.USAGE_COPY_DST | GpuTexture.USAGE_TEXTURE_BINDING,
                    GpuFormat.RGBA8_UNORM, CloudNoise.WEATHER_SIZE, CloudNoise.WEATHER_SIZE, 1, 1);
            mapView = RenderSystem.getDevice().createTextureView(map);

            shape = RenderSystem.getDevice().createTexture(() -> "NotLighting cloud shapes",
                    GpuTexture.USAGE_COPY_DST | GpuTexture.USAGE_TEXTURE_BINDING,
                    GpuFormat.RGBA8_UNORM, CloudNoise.SHAPE_ATLAS_WIDTH, CloudNoise.SHAPE_ATLAS_HEIGHT, 1, 1);
            shapeView = RenderSystem.getDevice().createTextureView(shape);

            // both start blank until the background noise is done
            ByteBuffer blank = MemoryUtil.memCalloc(Math.max(CloudNoise.WEATHER_SIZE * CloudNoise.WEATHER_SIZE,
                    CloudNoise.SHAPE_ATLAS_WIDTH * CloudNoise.SHAPE_ATLAS_HEIGHT) * 4);
            // The zeroed buffer is sized for the larger of the two RGBA8 textures (width × height
            // × 4 bytes), so one allocation serves both uploads.
            RenderSystem.getDevice().createCommandEncoder()
                    .writeToTexture(map, blank, 0, 0, 0, 0, CloudNoise.WEATHER_SIZE, CloudNoise.WEATHER_SIZE);
            RenderSystem.getDevice().createCommandEncoder()
                    .writeToTexture(shape, blank, 0, 0, 0, 0, CloudNoise.SHAPE_ATLAS_WIDTH, CloudNoise.SHAPE_ATLAS_HEIGHT);
            MemoryUtil.memFree(blank);

            // Needs COPY_DST because prepare overwrites the whole block with writeToBuffer on
            // every march.
            frameBuffer = RenderSystem.getDevice().createBuffer(() -> "NotLighting cloud frame",
                    GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, FRAME_SIZE);

            // Runs on the background executor. The off-heap buffers it returns are freed on this
            // side after upload, not by the job.
            noise = CompletableFuture.supplyAsync(() -> {
                ByteBuffer weatherBuffer = MemoryUtil.memAlloc(CloudNoise.WEATHER_SIZE * CloudNoise.WEATHER_SIZE * 4);
                ByteBuffer shapeBuffer = MemoryUtil.memAlloc(CloudNoise.SHAPE_ATLAS_WIDTH * CloudNoise.SHAPE_ATLAS_HEIGHT * 4);
                CloudNoise.weather(weatherBuffer);
                CloudNoise.shape(shapeBuffer);
                return new ByteBuffer[] { weatherBuffer, shapeBuffer };
            }, Util.backgroundExecutor());
        }
        // isDone keeps join below from blocking the render thread.
        if (!noiseReady && noise != null && noise.isDone()) {
            try {
                // join on a job that threw raises a CompletionException, which is a
                // RuntimeException and so lands in the catch below.
                ByteBuffer[] done = noise.join();
                RenderSystem.getDevice().createCommandEncoder()
                        .writeToTexture(map, done[0], 0, 0, 0, 0, CloudNoise.WEATHER_SIZE, CloudNoise.WEATHER_SIZE);
                RenderSystem.getDevice().createCommandEncoder()
                        .writeToTexture(shape, done[1], 0, 0, 0, 0, CloudNoise.SHAPE_ATLAS_WIDTH, CloudNoise.SHAPE_ATLAS_HEIGHT);
                // the heightmap gets the weather map too
                HeightmapTexture.writeCloudMap(done[0]);
                MemoryUtil.memFree(done[0]);
                MemoryUtil.memFree(done[1]);
                // Only set after both textures and the heightmap have their data.
                noiseReady = true;
            } catch (RuntimeException e) {
                failed = true;
                NotLightingClient.LOGGER.error("NotLighting: computing the cloud noise failed, keeping the vanilla clouds", e);
            }
            noise = null;
        }
    }

    /**
     * True only when the config asks for clouds, nothing has failed, the noise is uploaded, clouds
     * are not switched off, and the cloud colour has nonzero alpha.
     */
    public static boolean wanted(GameRenderState state, NotLightingConfig config) {
        return config.wantsClouds()
                && !failed
                && noiseReady
                && state.optionsRenderState.cloudStatus != CloudStatus.OFF
                && ARGB.alpha(state.levelRenderState.cloudColor) > 0;
    }

    /** The camera's view-projection for the reprojection, recorded while the frame is live. */
    public static void recordFrame(Matrix4fc projection, Matrix4fc view, Vec3 position, double wind) {
        // The product applies view first, then projection, and is kept as next frame's
        // previousViewProj.
        viewProj.set(projection).mul(view);
        cameraX = position.x;
        cameraY = position.y;
        cameraZ = position.z;
        VolumetricClouds.wind = wind;
    }

    /** Marches the low-res pass into the next result texture; returns whether it ran. */
    public static boolean prepare() {
        // Cleared first so a skipped or failed frame leaves nothing to composite.
        marched = false;
        Minecraft mc = Minecraft.getInstance();
        if (!wanted(mc.gameRenderer.gameRenderState(), NotLightingClient.config())) {
            // Disabling clouds breaks the history chain, so the first march after they return
            // starts without reprojection.
            historyValid = false;
            return false;
        }

        RenderTarget target = mc.gameRenderer.mainRenderTarget();
        // half the screen at most, and no wider than 1280 pixels
        float scale = Math.min(0.5F, 1280.0F / Math.max(1, target.width));
        int width = Math.max(1, Math.round(target.width * scale));
        int height = Math.max(1, Math.round(target.height * scale));
        try {
            // Both targets are rebuilt together so they always share one size, and the history is
            // dropped because the new textures hold nothing yet.
            if (results[0] == null || resultWidth != width || resultHeight != height) {
                for (int i = 0; i < 2; i++) {
                    if (results[i] != null) {
                        resultViews[i].close();
                        results[i].close();
                    }
                    results[i] = RenderSystem.getDevice().createTexture(() -> "NotLighting clouds",
                            GpuTexture.USAGE_TEXTURE_BINDING | GpuTexture.USAGE_RENDER_ATTACHMENT,
                            GpuFormat.RGBA16_FLOAT, width, height, 1, 1);
                    resultViews[i] = RenderSystem.getDevice().createTextureView(results[i]);
                }
                resultWidth = width;
                resultHeight = height;
                historyValid = false;
            }

            // the history is dropped when the camera jumped too far since the last frame
            double dx = cameraX - previousX;
            double dy = cameraY - previousY;
            double dz = cameraZ - previousZ;
            // Requires a valid history, a camera move under 64 blocks (compared squared against
            // 4096), and the debug system property being unset.
            boolean history = historyValid
                    && dx * dx + dy * dy + dz * dz < 64.0 * 64.0
                    && !Boolean.getBoolean("notlighting.debug.noCloudHistory");
            // wind offset since the last frame, unwrapped across its period
            double windDelta = wind - previousWind;
            // If wind went from 2047 back to 1, the raw delta is −2046, and adding 2048 gives the
            // true step of 2. Only the backward wrap is handled.
            if (windDelta < -1024.0) windDelta += 2048.0;
            try (MemoryStack stack = MemoryStack.stackPush()) {
                // Field order must match the shader block: previous view-projection, camera delta
                // with history flag, then jitter and wind delta.
                ByteBuffer block = Std140Builder.onStack(stack, FRAME_SIZE)
                        .putMat4f(previousViewProj)
                        .putVec4((float) dx, (float) dy, (float) dz, history ? 1.0F : 0.0F)
                        .putVec4((float) ((frameIndex * 0.6180339887) % 1.0), (float) windDelta, 0.0F, 0.0F)
                        .get();
                RenderSystem.getDevice().createCommandEncoder().writeToBuffer(frameBuffer.slice(), block);
            }

            // XOR toggles 0 and 1, picking the target that is not bound as history.
            int next = current ^ 1;
            try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder()
                    .createRenderPass(() -> "NotLighting clouds", resultViews[next], Optional.of(new Vector4f(0.0F)))) {
                RenderSystem.bindDefaultUniforms(pass);
                // The weather map repeats so it tiles across the world. The shape atlas and
                // history clamp so edge samples do not wrap.
                pass.setUniform(MAP_UNIFORM, mapView, RenderSystem.getSamplerCache().getRepeat(FilterMode.LINEAR));
                pass.setUniform(SHAPE_UNIFORM, shapeView, RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));
                pass.setUniform(HISTORY_UNIFORM, resultViews[current], RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));
                pass.setUniform(FRAME_UNIFORM, frameBuffer);
                pass.setPipeline(RenderSystem.getCompiledPipeline(MARCH));
                // Three vertices with no vertex buffer bound here, one fullscreen primitive.
                pass.draw(3, 1, 0, 0);
            }
            // Reached only if the pass built and closed without throwing. On an exception, current
            // and the previous-frame fields keep their old values.
            current = next;
            frameIndex++;
            previousViewProj.set(viewProj);
            previousX = cameraX;
            previousY = cameraY;
            previousZ = cameraZ;
            previousWind = wind;
            // Marks the pair as holding a usable result for the next frame's reprojection.
            historyValid = true;
            marched = true;
        } catch (RuntimeException e) {
            failed = true;
            NotLightingClient.LOGGER.error("NotLighting: drawing the volumetric clouds failed, back to the vanilla clouds", e);
        }
        return marched;
    }

    /** Whether {@link #prepare} left a result to composite this frame. */
    public static boolean marched() {
        return marched;
    }

    /** Composites the low-res result into the given pass. */
    public static void composite(RenderPass pass) {
        if (!marched) {
            return;
        }
        try {
            RenderSystem.bindDefaultUniforms(pass);
            // After prepare has flipped current, this is the target that was just written.
            pass.setUniform(RESULT_UNIFORM, resultViews[current], RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));
            pass.setPipeline(RenderSystem.getCompiledPipeline(COMPOSITE));
            pass.draw(3, 1, 0, 0);
        } catch (RuntimeException e) {
            failed = true;
            // Cleared so later calls this frame skip compositing.
            marched = false;
            NotLightingClient.LOGGER.error("NotLighting: drawing the volumetric clouds failed, back to the vanilla clouds", e);
        }
    }

    /**
     * The composite in its own pass against the main colour and depth targets.
     */
    public static void compositeOwnPass() {
        if (!marched) {
            return;
        }
        RenderTarget target = Minecraft.getInstance().gameRenderer.mainRenderTarget();
        // Loads the existing colour and depth without clearing, so the depth test in COMPOSITE
        // compares against the drawn scene.
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder()
                .createRenderPass(() -> "NotLighting clouds composite", target.getColorTextureView(),
                        Optional.empty(), target.getDepthTextureView(), OptionalDouble.empty())) {
            composite(pass);
        }
    }
}
