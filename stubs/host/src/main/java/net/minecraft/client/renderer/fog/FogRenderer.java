// Stand-in for Minecraft: the fog of the frame: by the camera's fluid, the render distance and,
// in the End during a dragon fight, the boss fog.
package net.minecraft.client.renderer.fog;

import java.nio.ByteBuffer;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.dimension.DimensionType;

import org.lwjgl.system.MemoryStack;

public class FogRenderer {
    private GpuBuffer buffer;
    private boolean bossFogApplied;

    /** Start and end distances of the fog, in blocks. */
    public static class FogData {
        public float start;
        public float end;
    }

    public void setupFog(CameraRenderState camera, float renderDistance) {
        FogData data = new FogData();
        switch (camera.fogType) {
            case WATER -> { data.start = -8.0F; data.end = 96.0F; }
            case LAVA -> { data.start = 0.25F; data.end = 1.0F; }
            case POWDER_SNOW -> { data.start = 0.0F; data.end = 2.0F; }
            default -> { data.start = renderDistance * 0.9F; data.end = renderDistance; }
        }
        bossFogApplied = false;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null && minecraft.level.dimensionType().skybox() == DimensionType.Skybox.END
            && minecraft.gui.hud.getBossOverlay().shouldCreateWorldFog()) {
            applyBossFog(data);
        }
        if (buffer == null) {
            buffer = RenderSystem.getDevice().createBuffer(() -> "Fog UBO", GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, 16);
        }
        try (MemoryStack stack = MemoryStack.stackPush()) {
            ByteBuffer bytes = Std140Builder.onStack(stack, 16).putVec4(data.start, data.end, 0.0F, 0.0F).get();
            RenderSystem.getDevice().createCommandEncoder().writeToBuffer(buffer.slice(), bytes);
        }
        RenderSystem.setShaderFog(buffer.slice());
    }

    /** The dragon's dark fog, close around the camera. */
    private void applyBossFog(FogData data) {
        data.start = Math.min(data.start, 0.0F);
        data.end = Math.min(data.end, 96.0F);
        bossFogApplied = true;
    }

    public boolean bossFogApplied() {
        return bossFogApplied;
    }
}
