// Stand-in for Minecraft: the camera's part of the frame's render state.
package net.minecraft.client.renderer.state.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class CameraRenderState {
    public boolean initialized;
    public Vec3 pos = Vec3.ZERO;
    public BlockPos blockPos = new BlockPos(0, 0, 0);
    public FogType fogType = FogType.NONE;
    public final Quaternionf orientation = new Quaternionf();
    /** The camera's rotation only, world to view. */
    public final Matrix4f viewRotationMatrix = new Matrix4f();
}
