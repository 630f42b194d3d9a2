// Stand-in for Minecraft: one frame: extract the render state, update the global uniforms,
// draw the level, run the post chains, end the frame.
package net.minecraft.client.renderer;

import java.nio.ByteBuffer;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.GameRenderState;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.system.MemoryStack;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final GameRenderState gameRenderState = new GameRenderState();
    private final GlobalSettingsUniform globalSettingsUniform = new GlobalSettingsUniform();
    private final RenderTarget mainRenderTarget;
    private GpuBuffer projectionBuffer;
    /**
     * The field of view stays at 70 degrees in this stub, while the game takes it from the
     * player's FOV option and changes it for effects such as sprinting.
     */
    private float fov = 70.0F;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.mainRenderTarget = new RenderTarget("Main", minecraft.getWindow().getWidth(), minecraft.getWindow().getHeight(), true);
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    public GameRenderState gameRenderState() {
        return gameRenderState;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    public Matrix4f getProjectionMatrix() {
        float aspect = (float) mainRenderTarget.width / Math.max(1, mainRenderTarget.height);
        return new Matrix4f().setPerspective(fov * ((float) Math.PI / 180F), aspect, 0.05F,
            minecraft.options.cloudRange().get() * 16.0F * 4.0F, RenderSystem.getDevice().getDeviceInfo().isZZeroToOne());
    }

    /**
     * This stub draws nothing but the level, whereas the game also draws the GUI and any open
     * screen, even when no level is loaded.
     */
    public void render(DeltaTracker deltaTracker) {
        RenderSystem.getDevice().clearPasses();
        if (minecraft.level != null && minecraft.player != null) {
            Matrix4f projection = getProjectionMatrix();
            extract(deltaTracker, projection);
            updateGlobalSettings(gameRenderState, projection);
            renderLevel(projection);
            processPostChains();
        }
        endFrame();
    }

    private void extract(DeltaTracker deltaTracker, Matrix4f projection) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        mainCamera.setup(minecraft.level, minecraft.player, false, partialTick);
        gameRenderState.optionsRenderState.cloudStatus = minecraft.options.cloudStatus().get();
        gameRenderState.optionsRenderState.cloudRange = minecraft.options.cloudRange().get();
        minecraft.levelRenderer.extractLevel(gameRenderState, mainCamera, projection, deltaTracker);
    }

    /** Writes the GlobalSettings and projection uniforms the frame's passes bind. */
    private void updateGlobalSettings(GameRenderState state, Matrix4f projection) {
        var camera = state.levelRenderState.cameraRenderState.pos;
        // Glint strength is fixed at 1.0 and the menu blur radius at 0 here, whereas the game
        // reads both from the player's options.
        globalSettingsUniform.update(mainRenderTarget.width, mainRenderTarget.height, 1.0,
            state.levelRenderState.gameTime, state.levelRenderState.worldPartialTicks, 0.0F,
            new Vector3f((float) camera.x, (float) camera.y, (float) camera.z));
        if (projectionBuffer == null) {
            projectionBuffer = RenderSystem.getDevice().createBuffer(() -> "Projection UBO",
                GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, 64);
        }
        try (MemoryStack stack = MemoryStack.stackPush()) {
            ByteBuffer bytes = Std140Builder.onStack(stack, 64).putMat4f(projection).get();
            RenderSystem.getDevice().createCommandEncoder().writeToBuffer(projectionBuffer.slice(), bytes);
        }
        RenderSystem.setProjectionMatrix(projectionBuffer.slice());
    }

    private void renderLevel(Matrix4f projection) {
        RenderSystem.isRenderingLevel = true;
        try {
            minecraft.levelRenderer.renderLevel(gameRenderState, projection);
        } finally {
            RenderSystem.isRenderingLevel = false;
        }
    }

    /** The game's own post effects; the stand-in has none, mods add theirs here. */
    private void processPostChains() {
    }

    /** The frame is done; nothing is presented by the stand-in. */
    private void endFrame() {
    }
}
