// Stand-in for Minecraft: the view the level is drawn from, at an entity's eyes.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Unlike Minecraft's camera, which pulls a detached view closer when blocks are in the way, this
 * one always sits the full four blocks behind.
 */
public class Camera {
    private Entity entity;
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private boolean detached;
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();

    public void setup(Level level, Entity entity, boolean detached, float partialTick) {
        this.level = level;
        this.entity = entity;
        this.detached = detached;
        this.xRot = entity.xRot;
        this.yRot = entity.yRot;
        double x = entity.xOld + (entity.getX() - entity.xOld) * partialTick;
        double y = entity.yOld + (entity.getY() - entity.yOld) * partialTick + entity.getEyeHeight();
        double z = entity.zOld + (entity.getZ() - entity.zOld) * partialTick;
        // Yaw about Y, then pitch about X, as the view turns.
        rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180F), -xRot * ((float) Math.PI / 180F), 0.0F);
        if (detached) {
            // Four blocks behind the head.
            org.joml.Vector3f back = rotation.transform(new org.joml.Vector3f(0, 0, 4));
            x += back.x;
            y += back.y;
            z += back.z;
        }
        this.position = new Vec3(x, y, z);
    }

    public Entity entity() {
        return entity;
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    public boolean isDetached() {
        return detached;
    }

    public float yRot() {
        return yRot;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    /** What the eye is in: water, lava, powder snow, or nothing. */
    public FogType getFluidInCamera() {
        if (level == null) return FogType.NONE;
        BlockPos pos = blockPosition();
        BlockState state = level.getBlockState(pos);
        if (state.getFluidState().is(FluidTags.WATER)
            && position.y < pos.getY() + state.getFluidState().getHeight(level, pos)) return FogType.WATER;
        if (state.getFluidState().is(FluidTags.LAVA)) return FogType.LAVA;
        if (state.is(Blocks.POWDER_SNOW)) return FogType.POWDER_SNOW;
        return FogType.NONE;
    }
}
