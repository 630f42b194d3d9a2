// Stand-in for Minecraft's renderer: the "Globals" uniform buffer shared by every shader.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;

import java.nio.ByteBuffer;

import org.joml.Vector3fc;
import org.lwjgl.system.MemoryStack;

/**
 * std140 layout: vec2 screen size (0), float glint (8), float time of day 0..1 (12),
 * vec3 camera position (16), float menu blur radius (28), vec4 reserved zeros (32) = 48 bytes.
 */
public class GlobalSettingsUniform implements AutoCloseable {
    public static final int UBO_SIZE = 48;

    private final GpuBuffer buffer;

    public GlobalSettingsUniform() {
        // A mod mixin enlarges the size argument of this call: keep it here as it is.
        this.buffer = RenderSystem.getDevice().createBuffer(() -> "Global Settings UBO",
                GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, UBO_SIZE);
    }

    /** Writes the first UBO_SIZE bytes (anything after them is left alone) and makes the buffer current. */
    public void update(int screenWidth, int screenHeight, double glintStrength, long gameTime, float partialTick,
                       float menuBlurRadius, Vector3fc cameraPos) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            ByteBuffer bytes = Std140Builder.onStack(stack, UBO_SIZE)
                    .putVec2(screenWidth, screenHeight)
                    .putFloat((float) glintStrength)
                    .putFloat((gameTime % 24000L + partialTick) / 24000.0F)
                    .putVec3(cameraPos)
                    .putFloat(menuBlurRadius)
                    .putVec4(0.0F, 0.0F, 0.0F, 0.0F)
                    .get();
            RenderSystem.getDevice().createCommandEncoder().writeToBuffer(buffer.slice(0, UBO_SIZE), bytes);
        }
        RenderSystem.setGlobalSettingsUniform(buffer);
    }

    @Override
    public void close() {
        if (RenderSystem.getGlobalSettingsUniform() == buffer) RenderSystem.setGlobalSettingsUniform(null);
        buffer.close();
    }
}
