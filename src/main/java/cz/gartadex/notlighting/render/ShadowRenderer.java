/*
 * Renders a sun-aligned depth and colour map of the world around the camera and binds it for
 * shaders. Each frame, prepareFrame decides whether shadows are on, sizes the targets from the
 * quality level and builds a camera-snapped orthographic light matrix. Then render draws terrain
 * sections, solid features and translucent models into the map, while bind, called during that
 * pass, swaps in an empty texture and a zero projection. Terrain comes from Sodium's swapped
 * lists, from the vanilla view area refilled with sections passing sectionReachesMap, or from the
 * camera's own sections. Off-screen entities near the camera are extracted and later submitted so
 * they cast shadows too. All state is static and shared, and runtime failures latch flags that
 * none of these methods reset.
 */
package cz.gartadex.notlighting.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import cz.gartadex.notlighting.NotLightingClient;
import cz.gartadex.notlighting.compat.SodiumCompat;
import cz.gartadex.notlighting.compat.SodiumShadowLists;
import cz.gartadex.notlighting.mixin.LevelRendererAccessor;
import cz.gartadex.notlighting.mixin.PreparedFrameAccessor;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.ViewArea;
import net.minecraft.client.renderer.chunk.ChunkSectionLayerGroup;
import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.client.renderer.feature.FeatureFrameContext;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.system.MemoryUtil;

/**
 * Draws the "shadow map" – the world as seen from the sun, depth per texel and a colour too.
 */
public final class ShadowRenderer {

    /**
     * Uniform names bind uses for the map sampler and for the 16-byte pass block.
     */
    public static final String MAP_UNIFORM = "NLShadowMap";
    public static final String PASS_UNIFORM = "NLPass";

    private static final float DISTORT = 0.85F;
    /**
     * Distance in blocks from the look-at origin to the light eye; the orthographic depth range
     * spans twice this, covering 256 blocks on either side of the origin along the sun direction.
     */
    private static final float LIGHT_DISTANCE = 256.0F;

    /**
     * Depth target and its view; null until the first enabled frame calls ensureTargets, and
     * replaced whenever the resolution changes.
     */
    private static GpuTexture depth;
    private static GpuTextureView depthView;
    /**
     * Colour target, cleared to white in every shadow pass and created with copy-source usage so
     * debugColor can hand it out.
     */
    private static GpuTexture color;
    private static GpuTextureView colorView;
    private static GpuTexture dummy;
    private static GpuTextureView dummyView;
    /**
     * Uniform blocks chosen by bind; each holds a pass kind (0 other, 1 shadow, 2 world) and a
     * scene-copied flag, as laid out in passBuffer.
     */
    private static GpuBuffer passOther;
    private static GpuBuffer passShadow;
    private static GpuBuffer passWorld;
    private static GpuBuffer passWorldScene;
    /** All-zero projection, bound while the shadow map itself is drawn. */
    private static GpuBuffer zeroProjection;

    /**
     * Current target edge in texels; it stays 0 until ensureTargets runs, which edgeTexel checks
     * for.
     */
    private static int size;
    /**
     * Half width of the light's orthographic box in blocks; 96 until prepareFrame sets it from the
     * quality.
     */
    private static float radius = 96.0F;
    /**
     * Camera position stored by prepareFrame; sectionReachesMap, regionMayReachMap, boxInRange and
     * vanillaSections all measure from it.
     */
    private static double cameraX, cameraY, cameraZ;
    /**
     * Whether this frame draws shadows; recomputed in prepareFrame and forced false after a
     * drawing failure.
     */
    private static boolean frameEnabled;
    /**
     * True only inside render's try block, so bind avoids sampling the map while it is being
     * drawn.
     */
    private static boolean rendering;
    /**
     * Latched on any runtime failure in render; nothing here clears it, so prepareFrame keeps
     * every later frame disabled.
     */
    private static boolean failed;
    /**
     * Set only after a shadow pass finishes without throwing.
     */
    private static boolean holdsAllBlocks;
    /**
     * A plain flag exposed through the setter and getter below; this class never reads it itself.
     */
    private static boolean preparingShadowBatches;
    /** True once Sodium's full shadow lists threw, shadows then use what the camera sees. */
    private static boolean sodiumListsFailed;

    /**
     * Reused matrices; viewProj() hands out this same instance, so its contents change on the next
     * enabled prepareFrame.
     */
    private static final Matrix4f viewProj = new Matrix4f();
    private static final Matrix4f view = new Matrix4f();
    private static final Matrix4f ortho = new Matrix4f();

    private ShadowRenderer() {}

    /**
     * Quality 0 or below gives 1024 texels, 1 gives 2048, and any higher value gives 4096.
     */
    public static int resolutionFor(int quality) {
        return quality <= 0 ? 1024 : quality == 1 ? 2048 : 4096;
    }

    /**
     * Uses the same quality steps as resolutionFor: 64, 96 or 128 blocks, so a texel covers 0.125,
     * 0.09375 or 0.0625 blocks.
     */
    public static float radiusFor(int quality) {
        return quality <= 0 ? 64.0F : quality == 1 ? 96.0F : 128.0F;
    }

    public static void ensureCreated() {
        // passOther marks creation; all pass buffers, the zero projection and the dummy texture
        // are made together, so one null check covers them.
        if (passOther != null) return;
        passOther = passBuffer("other", 0, 0);
        passShadow = passBuffer("shadow", 1, 0);
        passWorld = passBuffer("world", 2, 0);
        passWorldScene = passBuffer("world, opaque scene copied", 2, 1);

        // 64 zeroed bytes, the size of one 4x4 float matrix; memCalloc memory is native and is
        // released with memFree.
        ByteBuffer zero = MemoryUtil.memCalloc(64);
        zeroProjection = RenderSystem.getDevice().createBuffer(
                () -> "NotLighting shadow projection (zero)",
                GpuBuffer.USAGE_UNIFORM, zero);
        MemoryUtil.memFree(zero);

        // 1x1 empty texture, bound whenever the real map must not or cannot be sampled
        dummy = RenderSystem.getDevice().createTexture(
                () -> "NotLighting shadow map (empty)",
                GpuTexture.USAGE_COPY_DST | GpuTexture.USAGE_TEXTURE_BINDING,
                GpuFormat.RGBA8_UNORM, 1, 1, 1, 1);
        dummyView = RenderSystem.getDevice().createTextureView(dummy);
        // Four zero bytes fill the single RGBA8 texel, so every channel of the dummy is zero.
        ByteBuffer blank = MemoryUtil.memCalloc(4);
        RenderSystem.getDevice().createCommandEncoder().writeToTexture(
                dummy, blank, 0, 0, 0, 0, 1, 1);
        MemoryUtil.memFree(blank);
    }

    private static GpuBuffer passBuffer(String name, int kind, int sceneFilled) {
        // 16 bytes hold the kind at offset 0 and the scene flag at offset 4; memCalloc leaves the
        // rest zero.
        ByteBuffer contents = MemoryUtil.memCalloc(16);
        contents.putInt(0, kind);
        contents.putInt(4, sceneFilled);
        GpuBuffer buffer = RenderSystem.getDevice().createBuffer(
                () -> "NotLighting pass (" + name + ")",
                GpuBuffer.USAGE_UNIFORM, contents);
        MemoryUtil.memFree(contents);
        return buffer;
    }

    private static void ensureTargets(int resolution) {
        // Targets are rebuilt only when missing or when the quality changed the resolution; each
        // view is closed before its texture.
        if (depth != null && size == resolution) return;
        if (depth != null) {
            depthView.close();
            depth.close();
            colorView.close();
            color.close();
        }
        size = resolution;
        int usage = GpuTexture.USAGE_COPY_DST | GpuTexture.USAGE_TEXTURE_BINDING
                | GpuTexture.USAGE_RENDER_ATTACHMENT;
        depth = RenderSystem.getDevice().createTexture(
                () -> "NotLighting shadow map",
                usage, GpuFormat.D32_FLOAT, resolution, resolution, 1, 1);
        depthView = RenderSystem.getDevice().createTextureView(depth);
        color = RenderSystem.getDevice().createTexture(
                () -> "NotLighting shadow map (colour)",
                usage | GpuTexture.USAGE_COPY_SRC, GpuFormat.RGBA8_UNORM, resolution, resolution, 1, 1);
        colorView = RenderSystem.getDevice().createTextureView(color);
        // The depth texture starts cleared to 0.0, the same value the shadow pass clears to.
        RenderSystem.getDevice().createCommandEncoder().clearDepthTexture(depth, 0.0);
    }

    public static void prepareFrame(boolean enabled, float sunX, float sunY, float sunZ,
                                    Vec3 cameraPos, int quality) {
        // Shadows stay off after a failure, when disabled, or when the sun vector's Y, tested
        // before normalising, is 0.05 or less; that test also keeps the length below above zero.
        frameEnabled = enabled && !failed && sunY > 0.05F;
        if (!frameEnabled) return;

        int target = resolutionFor(quality);
        // Radius and targets change only on enabled frames, so a disabled frame keeps the previous
        // values.
        radius = radiusFor(quality);
        ensureTargets(target);
        cameraX = cameraPos.x;
        cameraY = cameraPos.y;
        cameraZ = cameraPos.z;

        float length = (float) Math.sqrt(sunX * sunX + sunY * sunY + sunZ * sunZ);
        sunX /= length;
        sunY /= length;
        sunZ /= length;

        // The eye sits 256 blocks along the sun direction, looking at the origin; up switches from
        // +Z to +X once |sunZ| reaches 0.99, so it never lies nearly parallel to the view
        // direction.
        float eyeX = sunX * LIGHT_DISTANCE;
        float eyeY = sunY * LIGHT_DISTANCE;
        float eyeZ = sunZ * LIGHT_DISTANCE;
        view.setLookAt(eyeX, eyeY, eyeZ, 0.0F, 0.0F, 0.0F,
                Math.abs(sunZ) < 0.99F ? 0.0F : 1.0F, 0.0F,
                Math.abs(sunZ) < 0.99F ? 1.0F : 0.0F);

        // Snap the light view to a fixed grid in light space so it does not slide with the camera
        double texelSize = 2.0 * radius / target * 0.15F;
        // u and v are the camera position projected on the light view's X and Y axes. The step is
        // 0.15 of a map texel: at quality 1 that is 2*96/2048*0.15 = 0.0140625 blocks.
        double u = view.m00() * cameraPos.x + view.m10() * cameraPos.y + view.m20() * cameraPos.z;
        double v = view.m01() * cameraPos.x + view.m11() * cameraPos.y + view.m21() * cameraPos.z;
        // Each snapped value is the remainder of the projection modulo the step, in [0, step). For
        // u = 10.02, floor(712.53) = 712 and 712*0.0140625 = 10.0125, leaving 0.0075. The view is
        // then translated by these remainders.
        float snappedU = (float) (u - Math.floor(u / texelSize) * texelSize);
        float snappedV = (float) (v - Math.floor(v / texelSize) * texelSize);
        Matrix4f snappedView = new Matrix4f().translation(snappedU, snappedV, 0.0F).mul(view);

        // Near and far are passed as 512 and 0, which inverts the depth order to suit a map
        // cleared to 0.0; zZeroToOne selects the device's clip-space depth range.
        boolean zZeroToOne = RenderSystem.getDevice().getDeviceInfo().isZZeroToOne();
        ortho.setOrtho(-radius, radius, -radius, radius, LIGHT_DISTANCE * 2.0F, 0.0F, zZeroToOne);
        // viewProj = ortho * snappedView, so points move into snapped light space first and are
        // projected afterwards.
        viewProj.set(ortho).mul(snappedView);
    }

    public static boolean frameEnabled() {
        return frameEnabled;
    }

    /** Projection times the shadow view. Only valid when the frame is enabled. */
    public static Matrix4f viewProj() {
        return viewProj;
    }

    /** The world size of one texel, in blocks. */
    public static float edgeTexel() {
        // Before any target exists size is 0, so 1.0 is returned instead of dividing by zero; at
        // quality 1 the result is 2*96/2048 = 0.09375 blocks.
        return size == 0 ? 1.0F : 2.0F * radius / size;
    }

    public static float depthBias() {
        // A fixed constant of about 0.000117, independent of quality and resolution.
        return 3.0F / 25600.0F;
    }

    public static int resolution() {
        return size;
    }

    public static GpuTexture debugColor() {
        // Null until the first enabled frame creates the targets.
        return color;
    }

    /** True once Sodium's full shadow lists fell back to the camera lists. */
    public static boolean sodiumUsesCameraLists() {
        return sodiumListsFailed;
    }

    /**
     * Whether the shadow map last drawn was built from the full set of sections rather than
     * only what the camera sees.
     */
    public static boolean mapHoldsAllBlocks() {
        return holdsAllBlocks;
    }

    public static void setPreparingShadowBatches(boolean preparing) {
        preparingShadowBatches = preparing;
    }

    public static boolean isPreparingShadowBatches() {
        return preparingShadowBatches;
    }

    /**
     * Draws the shadow map for this frame.
     */
    public static void render(LevelRenderer levelRenderer, FeatureRenderDispatcher.PreparedFrame frame,
                              ChunkSectionsToRender render) {
        // Draws only when prepareFrame enabled the frame and both the targets and the pass buffers
        // exist; otherwise holdsAllBlocks keeps its last value.
        if (!frameEnabled || depthView == null || passOther == null) return;

        Minecraft minecraft = Minecraft.getInstance();
        // Set before anything is bound so every bind call during the pass selects the dummy map
        // and zero projection; finally clears it even on failure.
        rendering = true;
        SodiumShadowLists.State restore = null;
        try {
            // Defaults to the camera's own sections, which stay in use when Sodium's lists fail or
            // vanilla gathering returns null.
            ChunkSectionsToRender sections = render;
            boolean holdsEverything;
            // With Sodium active its full shadow lists are swapped in and put back afterwards;
            // without Sodium the sections are gathered from the view area instead.
            if (SodiumCompat.isActive()) {
                // After one failure, begin is never tried again: restore stays null and the camera
                // lists are drawn.
                if (!sodiumListsFailed) {
                    try {
                        restore = SodiumShadowLists.begin(render, cameraX, cameraY, cameraZ);
                    } catch (RuntimeException | LinkageError e) {
                        sodiumListsFailed = true;
                        NotLightingClient.LOGGER.error("NotLighting: Sodium's full shadow lists failed, shadows use what the camera sees", e);
                    }
                }
                holdsEverything = restore != null;
            } else if (SodiumCompat.isLoaded()) {
                // Sodium is loaded but not active, so no terrain goes into the map, only features
                // and models.
                sections = null;
                holdsEverything = false;
            } else {
                ChunkSectionsToRender gathered = vanillaSections(levelRenderer);
                if (gathered != null) {
                    sections = gathered;
                }
                holdsEverything = gathered != null;
            }

            GpuTextureView atlas = minecraft.getTextureManager()
                    .getTexture(TextureAtlas.LOCATION_BLOCKS).getTextureView();
            GpuSampler nearest = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);

            // Colour is cleared to white (all four components 1.0) and depth to 0.0.
            // Try-with-resources closes the pass before holdsAllBlocks is updated.
            try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                    () -> "NotLighting shadow map", colorView, Optional.of(new Vector4f(1.0F)),
                    depthView, OptionalDouble.of(0.0D))) {
                RenderSystem.bindDefaultUniforms(pass);
                // Opaque terrain goes first, then solid features, then translucent models, all
                // into the same targets.
                if (sections != null) {
                    sections.renderGroup(ChunkSectionLayerGroup.OPAQUE, pass, nearest, atlas, false);
                }
                frame.executeSolid(pass);
                drawTranslucentModels(frame, pass);
            }
            // Reached only when the pass finished, so a failed frame never reports a full map.
            holdsAllBlocks = holdsEverything;
        } catch (RuntimeException e) {
            // Latches shadows off: from now on prepareFrame keeps frameEnabled false.
            failed = true;
            frameEnabled = false;
            holdsAllBlocks = false;
            NotLightingClient.LOGGER.error("NotLighting: drawing the shadow map failed, shadows fall back to the height map", e);
        } finally {
            // Sodium's lists are put back even when drawing threw; a failure here also stops later
            // frames from swapping them.
            rendering = false;
            if (restore != null) {
                try {
                    SodiumShadowLists.end(restore);
                } catch (RuntimeException e) {
                    sodiumListsFailed = true;
                    NotLightingClient.LOGGER.error("NotLighting: restoring Sodium's render lists failed", e);
                }
            }
        }
    }

    /**
     * Whether a chunk section can reach the shadow map at all.
     */
    public static boolean sectionReachesMap(int sectionX, int sectionY, int sectionZ) {
        // Section centre relative to the camera: sectionX << 4 is the section's lowest block
        // coordinate and +8 is its middle.
        float dx = (float) ((sectionX << 4) + 8 - cameraX);
        float dz = (float) ((sectionZ << 4) + 8 - cameraZ);
        // Horizontal reach is the radius plus 108 blocks, e.g. 96 + 108 = 204 at quality 1;
        // comparing squares avoids a square root.
        float ring = 96.0F + 12.0F;
        if (dx * dx + dz * dz > (radius + ring) * (radius + ring)) return false;

        // Skip sections lying well below the lowest known terrain top in the height map
        int floor = HeightmapTexture.lowestTop(
                sectionX << 4, sectionZ << 4, (sectionX << 4) + 15, (sectionZ << 4) + 15);
        // The test is skipped when lowestTop returns Integer.MIN_VALUE. Otherwise a section is
        // dropped when its top lies more than 8 blocks under the floor: with floor 64, section 2
        // (top 48 < 56) goes and section 3 (top 64) stays.
        if (floor != Integer.MIN_VALUE
                && (sectionY << 4) + 16 < floor - 8) {
            return false;
        }

        // The offset is projected on the light's X and Y axes. The 14-block margin exceeds a
        // 16-block cube's half diagonal, 8·√3 ≈ 13.9, which regionMayReachMap computes for spans
        // of 1. Depth along the light is not tested.
        float up = (float) ((sectionY << 4) + 8 - cameraY);
        float halfSize = radius + 14.0F;
        float side = view.m00() * dx + view.m10() * up + view.m20() * dz;
        if (Math.abs(side) > halfSize) return false;
        float across = view.m01() * dx + view.m11() * up + view.m21() * dz;
        return Math.abs(across) <= halfSize;
    }

    /**
     * Whether a box of sections, starting at the given section and spanning the given number of
     * sections on each axis, can reach the shadow map.
     */
    public static boolean regionMayReachMap(int sectionX, int sectionY, int sectionZ,
                                            int spanX, int spanY, int spanZ) {
        // Box centre: the start corner plus span*8 blocks per axis, half of span*16.
        float dx = (float) ((sectionX << 4) + spanX * 8 - cameraX);
        float up = (float) ((sectionY << 4) + spanY * 8 - cameraY);
        float dz = (float) ((sectionZ << 4) + spanZ * 8 - cameraZ);
        // Half the box diagonal in blocks is added to both margins so any part of the box counts;
        // spans 2,2,2 give 8·√12 ≈ 27.7. Unlike sectionReachesMap there is no height-map test.
        float halfDiagonal = 8 * (float) Math.sqrt(spanX * spanX + spanY * spanY + spanZ * spanZ);
        float ring = 96.0F + 12.0F + halfDiagonal;
        if (dx * dx + dz * dz > (radius + ring) * (radius + ring)) return false;

        float halfSize = radius + 14.0F + halfDiagonal;
        float side = view.m00() * dx + view.m10() * up + view.m20() * dz;
        if (Math.abs(side) > halfSize) return false;
        float across = view.m01() * dx + view.m11() * up + view.m21() * dz;
        return Math.abs(across) <= halfSize;
    }

    /** Draws the translucent models of every submit order into the shadow pass. */
    private static void drawTranslucentModels(FeatureRenderDispatcher.PreparedFrame frame, RenderPass pass) {
        // Reads the prepared frame's context and storage through the accessor; if either is null,
        // nothing is drawn.
        PreparedFrameAccessor access = (PreparedFrameAccessor) frame;
        FeatureFrameContext context = access.notlighting$context();
        SubmitNodeStorage storage = access.notlighting$storage();
        if (context == null || storage == null) return;
        // The translucent models of each submit order go through the accessor's phase executor
        // into the shadow pass, with null as the third argument.
        for (SubmitNodeCollection collection : storage.getSubmitsPerOrder().values()) {
            access.notlighting$executePhase(collection.translucentModels, context, null, pass);
        }
    }

    /** Entity states extracted only for their shadows, for entities the camera does not see. */
    private static final List<EntityRenderState> shadowOnlyStates = new ArrayList<>();

    /**
     * Created on first use in submitShadowOnlyEntities and pointed at the current storage on each
     * call.
     */
    private static ShadowOnlySubmits shadowOnly;
    /**
     * Latched by any runtime failure in extraction or submission; later frames then skip
     * shadow-only entities.
     */
    private static boolean shadowOnlyFailed;

    /** Most off-screen entities kept for the shadows - picked by the distance to the camera. */
    private static final int MAX_SHADOW_ONLY_ENTITIES = 48;

    /**
     * Extracts the entities near the camera that the camera does not see, so they still cast
     * shadows.
     */
    public static void extractShadowOnlyEntities(LevelExtractor extractor, Camera camera,
                                                 Frustum frustum,
                                                 DeltaTracker deltaTracker) {
        // Cleared first so no states from an earlier frame survive, even when the method returns
        // early.
        shadowOnlyStates.clear();
        if (failed || shadowOnlyFailed || !NotLightingClient.config().wantsShadows()) return;

        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) return;
        try {
            EntityRenderDispatcher dispatcher =
                    minecraft.levelRenderer.entityRenderDispatcher();
            Entity cameraEntity = camera.entity();
            Vec3 cameraPos = camera.position();
            // Fade-in time from the options, converted to milliseconds and passed on to
            // isEntityVisible.
            long texelVisibilityCutOff = Util.toMillis(minecraft.options.chunkSectionFadeInTime().get());
            // Entities must lie within 90% of the radius horizontally (86.4 blocks at radius 96)
            // and within 96 blocks vertically.
            float limit = radius * 0.9F;
            List<Entity> wanted = new ArrayList<>();
            for (Entity entity : level.entitiesForRendering()) {
                // The camera entity is never treated as an ordinary off-screen entity. Only a
                // first-person local player that is not sleeping, spectating or invisible is
                // added, at index 0, so the cap below keeps it.
                if (entity == cameraEntity) {
                    // The local player in first person is not drawn by the camera but still casts a shadow
                    if (entity instanceof LocalPlayer local && (!camera.isDetached()
                            && !local.isSleeping() && !local.isSpectator() && !local.isInvisible())) {
                        wanted.add(0, entity);
                    }
                    continue;
                }
                // Other local players and invisible entities are skipped.
                if (entity instanceof LocalPlayer
                        || entity.isInvisible()) continue;
                double dx = entity.getX() - cameraPos.x;
                double dy = entity.getY() - cameraPos.y;
                double dz = entity.getZ() - cameraPos.z;
                if (dx * dx + dz * dz > limit * limit || Math.abs(dy) > 96.0) continue;

                float delta = deltaTracker.getGameTimeDeltaPartialTick(
                        !level.tickRateManager().isEntityFrozen(entity));
                // Entities the camera already sees are skipped, since the normal pass submits
                // them.
                if (extractor.isEntityVisible(entity, frustum, cameraPos.x, cameraPos.y, cameraPos.z,
                        delta, texelVisibilityCutOff)) continue;
                wanted.add(entity);
            }
            // Over the cap, the pinned player stays first and the rest are sorted by squared
            // distance. The player plus 59 others keeps the 47 nearest, 48 in total. Under the
            // cap, iteration order is kept.
            if (wanted.size() > MAX_SHADOW_ONLY_ENTITIES) {
                Entity first = wanted.get(0);
                boolean pinned = first == cameraEntity;
                List<Entity> rest = new ArrayList<>(
                        pinned ? wanted.subList(1, wanted.size()) : wanted);
                rest.sort(Comparator.comparingDouble((Entity e) ->
                        e.distanceToSqr(cameraPos)));
                wanted.clear();
                if (pinned) wanted.add(first);
                wanted.addAll(rest.subList(0, MAX_SHADOW_ONLY_ENTITIES - wanted.size()));
            }
            for (Entity entity : wanted) {
                float delta = deltaTracker.getGameTimeDeltaPartialTick(
                        !level.tickRateManager().isEntityFrozen(entity));
                // A freshly spawned entity has no previous position yet, so it starts from where it is
                if (entity.tickCount == 0) {
                    // Setting the old position to the current one makes interpolation at any
                    // partial tick land on the current position; this writes to the entity itself.
                    entity.xOld = entity.getX();
                    entity.yOld = entity.getY();
                    entity.zOld = entity.getZ();
                }
                shadowOnlyStates.add(dispatcher.extractEntity(entity, delta));
            }
        } catch (RuntimeException e) {
            // Clearing here keeps a partly filled list from being submitted.
            shadowOnlyFailed = true;
            shadowOnlyStates.clear();
            NotLightingClient.LOGGER.error("NotLighting: shadows of entities outside of the view could not be prepared, they are left out", e);
        }
    }

    /** Submits the shadow-only entities extracted for this frame. */
    public static void submitShadowOnlyEntities(CameraRenderState cameraState, SubmitNodeCollector collector) {
        if (shadowOnlyStates.isEmpty()) return;
        // States can only be routed through a SubmitNodeStorage; any other collector drops them
        // for this frame.
        if (!(collector instanceof SubmitNodeStorage storage)) {
            shadowOnlyStates.clear();
            return;
        }
        if (shadowOnly == null) shadowOnly = new ShadowOnlySubmits();
        shadowOnly.setTarget(storage);
        try {
            EntityRenderDispatcher dispatcher =
                    Minecraft.getInstance().levelRenderer.entityRenderDispatcher();
            // Each state is submitted at its offset from the camera with a fresh PoseStack,
            // through shadowOnly rather than the collector directly.
            Vec3 cameraPos = cameraState.pos;
            for (EntityRenderState state : shadowOnlyStates) {
                dispatcher.submit(state, cameraState,
                        state.x - cameraPos.x, state.y - cameraPos.y, state.z - cameraPos.z,
                        new PoseStack(), shadowOnly);
            }
        } catch (RuntimeException e) {
            shadowOnlyFailed = true;
            // Whatever shadowOnly already added is taken out of the storage again before the
            // feature is switched off.
            ShadowOnlySubmits.removeFrom(storage);
            NotLightingClient.LOGGER.error("NotLighting: shadows of entities outside of the view could not be drawn, they are left out", e);
        } finally {
            // Always emptied, so one extraction is submitted at most once.
            shadowOnlyStates.clear();
        }
    }

    /** The chunks reaching the shadow map, prepared the way vanilla does for the camera. */
    private static ChunkSectionsToRender vanillaSections(LevelRenderer levelRenderer) {
        // Without a view area, null is returned and render keeps the camera sections.
        ViewArea viewArea = levelRenderer.viewArea();
        if (viewArea == null) return null;

        // The camera's visible sections are swapped out for the shadow's and restored afterwards
        ObjectArrayList<SectionRenderDispatcher.RenderSection> visible = levelRenderer.visibleSections();
        // The camera's list is copied first; finally refills the live list from that copy, even if
        // preparing throws.
        List<SectionRenderDispatcher.RenderSection> saved =
                new ArrayList<>(visible);
        visible.clear();
        try {
            // Flooring and then shifting by 4 gives the 16-block section index, also for negative
            // positions: -0.5 floors to -1 and -1 >> 4 is -1.
            int originX = (int) Math.floor(cameraX) >> 4;
            int originZ = (int) Math.floor(cameraZ) >> 4;
            // Half width of the search in sections, matching the 108-block ring in
            // sectionReachesMap: radius 96 gives ceil(204/16) = 13, so 27 by 27 columns across
            // every section height.
            int extent = (int) Math.ceil((radius + 108) / 16.0F);
            int minY = viewArea.minSectionY();
            int maxY = viewArea.maxSectionY();

            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int dz = -extent; dz <= extent; dz++) {
                for (int dx = -extent; dx <= extent; dx++) {
                    int sx = originX + dx;
                    int sz = originZ + dz;
                    for (int sy = minY; sy <= maxY; sy++) {
                        // sectionReachesMap applies the distance, height and light-box filters;
                        // null sections are skipped.
                        if (!sectionReachesMap(sx, sy, sz)) continue;
                        SectionRenderDispatcher.RenderSection section = viewArea.getRenderSectionAt(
                                pos.set(sx << 4, sy << 4, sz << 4));
                        if (section != null) visible.add(section);
                    }
                }
            }

            // Prepared with an identity matrix; the accessor's indirect-terrain flag picks the
            // indirect or the direct path.
            Matrix4f identity = new Matrix4f();
            return ((LevelRendererAccessor) levelRenderer).notlighting$usesIndirectTerrain()
                    ? levelRenderer.prepareChunkRendersIndirect(identity, false)
                    : levelRenderer.prepareChunkRenders(identity, false);
        } finally {
            visible.clear();
            visible.addAll(saved);
        }
    }

    /** Binds the map and the pass buffer of the part being drawn right now. */
    public static void bind(RenderPass pass) {
        // Does nothing before ensureCreated.
        if (passOther == null) return;
        GpuSampler sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
        if (rendering) {
            // While the map itself is drawn, the empty texture stands in for it
            pass.setUniform(MAP_UNIFORM, dummyView, sampler);
            pass.setUniform(PASS_UNIFORM, passShadow);
            pass.setUniform("Projection", zeroProjection);
        } else {
            // Outside the shadow pass the depth map is bound, or the dummy if no targets exist
            // yet. During level rendering the world buffer is chosen, or its scene-copied variant
            // once ReflectionHistory reports the scene ready; elsewhere the other buffer is used.
            pass.setUniform(MAP_UNIFORM, depthView != null ? depthView : dummyView, sampler);
            pass.setUniform(PASS_UNIFORM,
                    RenderSystem.isRenderingLevel
                            ? (ReflectionHistory.sceneReady() ? passWorldScene : passWorld)
                            : passOther);
        }
    }

    /**
     * Whether an axis-aligned XZ box lies within range of the shadow map.
     */
    public static boolean boxInRange(int minX, int minZ, int sizeX, int sizeZ) {
        // Per axis, the distance from the camera to the nearest side of the box, or 0 when the
        // camera lies within it; minX 100 with size 16 and camera x 0 gives 100.
        double outsideX = Math.max(Math.max(minX - cameraX, cameraX - (minX + sizeX)), 0.0);
        double outsideZ = Math.max(Math.max(minZ - cameraZ, cameraZ - (minZ + sizeZ)), 0.0);
        // The range is the radius plus 124 blocks, 220 at radius 96.
        double limit = radius + 124.0;
        return outsideX * outsideX + outsideZ * outsideZ <= limit * limit;
    }

    /** The shadow map decides every mob's shadow, the fallback blob is not drawn then. */
    public static boolean replacesBlobShadows() {
        // Mirrors frameEnabled, so blob shadows return on any disabled or failed frame.
        return frameEnabled;
    }

    public static boolean isRendering() {
        return rendering;
    }

}
