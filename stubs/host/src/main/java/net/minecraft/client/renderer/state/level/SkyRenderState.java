// Stand-in for Minecraft: the sky's part of the frame's render state.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.level.dimension.DimensionType;

import org.joml.Vector3f;

public class SkyRenderState {
    public DimensionType.Skybox skybox = DimensionType.Skybox.NONE;
    /** Radians; 0 puts the sun straight up. */
    public float sunAngle;
    public float moonAngle;
    public float starAngle;
    /** 1 when clear, lower in rain. */
    public float rainBrightness = 1.0F;
    public float starBrightness;
    public Vector3f skyColor;
    public float endFlashIntensity;
    public float endFlashXAngle;
    public float endFlashYAngle;
}
