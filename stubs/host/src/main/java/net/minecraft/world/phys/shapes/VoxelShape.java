// Stand-in for Minecraft: a block's shape as one box (or none).
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/**
 * Holds at most one box, where the game's shapes can join many.
 */
public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(null);
    public static final VoxelShape BLOCK = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));

    private final AABB box;

    private VoxelShape(AABB box) {
        this.box = box;
    }

    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return new VoxelShape(new AABB(minX / 16, minY / 16, minZ / 16, maxX / 16, maxY / 16, maxZ / 16));
    }

    public boolean isEmpty() {
        return box == null;
    }

    public double max(Direction.Axis axis) {
        if (box == null) return Double.NEGATIVE_INFINITY;
        return switch (axis) {
            case X -> box.maxX;
            case Y -> box.maxY;
            case Z -> box.maxZ;
        };
    }
}
