package cz.gartadex.notlighting.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import cz.gartadex.notlighting.NotLightingClient;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector4f;

/**
 * The previous frame, kept so the water can look up what it reflects, together with the camera
 * it was rendered with.
 */
public final class ReflectionHistory {

    /**
     * Equals ShaderTextures.PREV_COLOR. The shared layout binds it under this name.
     */
    public static final String COLOR_UNIFORM = "NLPrevColor";

    /** The frame before the water went into it, see {@link #captureScene}. */
    private static final String SCENE_COLOR = "NLSceneColor";

    private static final String SCENE_DEPTH = "NLSceneDepth";

    private static final BindGroupLayout CAPTURE_LAYOUT = BindGroupLayout.builder()
            .withUniform(SCENE_COLOR, UniformType.COMBINED_IMAGE_SAMPLER)
            .withUniform(SCENE_DEPTH, UniformType.COMBINED_IMAGE_SAMPLER)
            .build();

    /**
     * Draws one full-screen triangle into an RGBA16_FLOAT target, the format of both the history
     * and the scene texture.
     */
    private static final RenderPipeline CAPTURE = RenderPipeline.builder()
            .withLocation(Identifier.fromNamespaceAndPath("notlighting", "pipeline/history_capture"))
            .withVertexShader(Identifier.fromNamespaceAndPath("notlighting", "clouds/fullscreen"))
            .withFragmentShader(Identifier.fromNamespaceAndPath("notlighting", "history/capture"))
            .withBindGroupLayout(BindGroupLayouts.GLOBALS)
            .withBindGroupLayout(CAPTURE_LAYOUT)
            .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
            .withColorTargetState(new ColorTargetState(
                    Optional.empty(), GpuFormat.RGBA16_FLOAT, 15))
            .build();

    /**
     * Always the size of the main target when it was last prepared. It is recreated on resize.
     */
    private static GpuTexture texture;
    private static GpuTextureView view;
    private static int width;
    private static int height;
    /** True once {@link #capture} copied a whole frame into the history. */
    private static boolean filled;
    /**
     * Set after a failed copy. Nothing here resets it, so capturing stays off from then on.
     */
    private static boolean failed;

    /** The frame before the water goes into it, copied in {@link #captureScene}. */
    private static GpuTexture sceneTexture;

    private static GpuTextureView sceneView;
    private static boolean sceneReady;
    private static boolean sceneFailed;
    /**
     * current* is the camera of the frame being rendered, previous* that of the frame in the
     * history.
     */
    private static final Matrix4f currentViewProj = new Matrix4f();
    private static final Matrix4f currentProj = new Matrix4f();
    private static double currentX;
    private static double currentY;
    private static double currentZ;
    private static int currentDimension = -1;
    /** True once the current frame's camera was recorded, false for frames without one. */
    private static boolean currentRecorded;

    /** The camera of the frame in the history. */
    private static final Matrix4f previousViewProj = new Matrix4f();

    private static final Matrix4f previousProj = new Matrix4f();
    private static double previousX;
    private static double previousY;
    private static double previousZ;
    /**
     * Starts unlike any recorded dimension and unlike currentDimension's -1.
     */
    private static int previousDimension = -2;

    private ReflectionHistory() {}

    /** Makes sure a history texture of the main target's size exists. */
    public static void prepare() {
        // A scene copy of an earlier frame must not reach this frame's draws.
        sceneReady = false;

        RenderTarget target = Minecraft.getInstance().gameRenderer.mainRenderTarget();
        // Without both textures the history keeps its old size and contents.
        if (target.getColorTexture() == null || target.getDepthTexture() == null) return;

        if (texture == null || width != target.width || height != target.height) {
            if (texture != null) {
                view.close();
                texture.close();
            }
            // The scene texture is recreated lazily in captureScene at the new size.
            if (sceneTexture != null) {
                sceneView.close();
                sceneTexture.close();
                sceneTexture = null;
                sceneView = null;
            }
            width = target.width;
            height = target.height;
            texture = RenderSystem.getDevice().createTexture(
                    () -> "NotLighting reflection history",
                    GpuTexture.USAGE_TEXTURE_BINDING | GpuTexture.USAGE_RENDER_ATTACHMENT,
                    GpuFormat.RGBA16_FLOAT, width, height, 1, 1);
            view = RenderSystem.getDevice().createTextureView(texture);
            // An unwritten texture has undefined content, so the history must start out clean.
            var clearTheHistory = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                    () -> "NotLighting reflection history (clear)", view, Optional.of(new Vector4f(0.0F)));
            // Opening the pass with a clear colour clears the texture. No draw is needed.
            if (clearTheHistory != null) clearTheHistory.close();
            // The history just made holds no frame yet.
            filled = false;
        }
    }

    /** Copies the opaque frame before the water is drawn into it. */
    public static void captureScene(RenderTarget target) {
        sceneReady = false;
        // The copy is a 1:1 full-screen pass, so the sizes must match exactly.
        if (sceneFailed || texture == null || width != target.width || height != target.height
                || target.getColorTextureView() == null || target.getDepthTextureView() == null) return;

        try {
            // Made only once a scene copy is requested, so it costs nothing when the water never
            // asks.
            if (sceneTexture == null) {
                sceneTexture = RenderSystem.getDevice().createTexture(
                        () -> "NotLighting opaque scene",
                        GpuTexture.USAGE_TEXTURE_BINDING | GpuTexture.USAGE_RENDER_ATTACHMENT,
                        GpuFormat.RGBA16_FLOAT, width, height, 1, 1);
                sceneView = RenderSystem.getDevice().createTextureView(sceneTexture);
            }
            // A full screen pass copying the frame into the scene texture.
            try (var pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                    () -> "NotLighting opaque scene", sceneView, Optional.empty())) {
                RenderSystem.bindDefaultUniforms(pass);
                pass.setUniform(SCENE_COLOR, target.getColorTextureView(),
                        RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
                pass.setUniform(SCENE_DEPTH, target.getDepthTextureView(),
                        RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
                pass.setPipeline(RenderSystem.getCompiledPipeline(CAPTURE));
                pass.draw(3, 1, 0, 0);
            }
            sceneReady = true;
        } catch (RuntimeException exception) {
            // Without the copy the water simply keeps its simple surface look, nothing may fail
            // because of this.
            sceneFailed = true;
            NotLightingClient.LOGGER.error(
                    "NotLighting: copying the scene for the water failed, the water keeps its simple look",
                    exception);
        }
    }

    public static boolean sceneReady() {
        return sceneReady;
    }

    /** Whether the scene copy is worth making at all. */
    public static boolean sceneWanted() {
        return !sceneFailed && texture != null && NotLightingClient.config().wantsWater();
    }

    /** False once copying the scene failed; that is never reset. */
    public static boolean sceneUsable() {
        return !sceneFailed;
    }

    /** Records the camera of the frame being rendered. */
    public static void recordCamera(Matrix4fc proj, Matrix4fc view, Vec3 position, int dimension) {
        currentProj.set(proj);
        // proj times view, so a world point p maps to clip space as proj * view * p.
        currentViewProj.set(proj).mul(view);
        currentX = position.x;
        currentY = position.y;
        currentZ = position.z;
        currentDimension = dimension;
        currentRecorded = true;
    }

    /**
     * Copies the current frame into the history, so it becomes "the frame before" for the
     * water of the next one.
     */
    public static void capture(RenderTarget target) {
        // From here on bind samples the history, not this frame's scene copy.
        sceneReady = false;
        if (texture == null || failed || !currentRecorded || !NotLightingClient.config().wantsReflections()) {
            // The history is older than one frame now, it must not look like one.
            filled = false;
            return;
        }
        // A target of another size or without textures cannot be copied.
        if (width != target.width || height != target.height
                || target.getColorTextureView() == null || target.getDepthTextureView() == null) {
            filled = false;
            return;
        }

        try {
            // A full screen pass copying the frame into the history.
            try (var pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                    () -> "NotLighting reflection history", view, Optional.empty())) {
                RenderSystem.bindDefaultUniforms(pass);
                pass.setUniform(SCENE_COLOR, target.getColorTextureView(),
                        RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
                pass.setUniform(SCENE_DEPTH, target.getDepthTextureView(),
                        RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
                pass.setPipeline(RenderSystem.getCompiledPipeline(CAPTURE));
                pass.draw(3, 1, 0, 0);
            }
        } catch (RuntimeException exception) {
            // Nothing may fail Minecraft because of a reflection, the water just looks like before.
            failed = true;
            filled = false;
            NotLightingClient.LOGGER.error(
                    "NotLighting: copying the frame for the reflections failed, water reflects only the sky",
                    exception);
            return;
        }
        // The camera of the frame that was just written into the history is the one the water
        // reads next frame.
        previousViewProj.set(currentViewProj);
        previousProj.set(currentProj);
        previousX = currentX;
        previousY = currentY;
        previousZ = currentZ;
        previousDimension = currentDimension;
        // A frame that never calls recordCamera is not captured with a stale camera.
        currentRecorded = false;
        filled = true;
    }

    public static void bind(RenderPass pass) {
        if (view == null) return;
        // This frame's opaque scene copy wins over the history when there is one.
        pass.setUniform(COLOR_UNIFORM, sceneReady && sceneView != null ? sceneView : view,
                RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));
    }

    /** False until a history exists and after a jump far enough for nothing to be nearby. */
    public static boolean usable(double x, double y, double z, int dimension) {
        if (!filled || texture == null || dimension != previousDimension) return false;
        double dx = x - previousX;
        double dy = y - previousY;
        double dz = z - previousZ;
        // Compares squared distances to avoid a square root. For example, a move of (20, 0, 15)
        // gives 625, which is not below 576, so it returns false.
        return dx * dx + dy * dy + dz * dz < 24.0 * 24.0;
    }

    /**
     * Returns the field itself, which capture overwrites. Callers must not keep it across a
     * capture.
     */
    public static Matrix4fc previousViewProj() { return previousViewProj; }

    public static Matrix4fc previousProj() { return previousProj; }

    public static double previousX() { return previousX; }
    public static double previousY() { return previousY; }
    public static double previousZ() { return previousZ; }
}
