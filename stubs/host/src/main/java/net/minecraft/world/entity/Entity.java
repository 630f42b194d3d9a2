// Stand-in for Minecraft: something in the world with a position and a box.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final String type;
    private final float width;
    private final float height;
    private double x;
    private double y;
    private double z;
    public double xOld;
    public double yOld;
    public double zOld;
    public float yRot;
    public float xRot;
    public int tickCount;
    private boolean invisible;

    public Entity(String type, float width, float height) {
        this.type = type;
        this.width = width;
        this.height = height;
    }

    public String getTypeName() {
        return type;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Places the entity with no movement to interpolate from. */
    public void moveTo(double x, double y, double z) {
        setPos(x, y, z);
        xOld = x;
        yOld = y;
        zOld = z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public float getEyeHeight() {
        return height * 0.85F;
    }

    public float getBbWidth() {
        return width;
    }

    public AABB getBoundingBox() {
        return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    public double distanceToSqr(Vec3 pos) {
        return position().distanceToSqr(pos);
    }

    /**
     * Nothing sets this flag here, so no entity is ever invisible; the game reads it from the
     * entity's shared flags.
     */
    public boolean isInvisible() {
        return invisible;
    }

    public void tick() {
        xOld = x;
        yOld = y;
        zOld = z;
        tickCount++;
    }
}
