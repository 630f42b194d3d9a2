// Stand-in for Sodium: the axis-aligned direction a quad faces, or UNASSIGNED for any other quad.
package net.caffeinemc.mods.sodium.client.model.quad.properties;

import net.minecraft.core.Direction;

public enum ModelQuadFacing {
    POS_X, POS_Y, POS_Z, NEG_X, NEG_Y, NEG_Z, UNASSIGNED;

    public static final ModelQuadFacing[] VALUES = values();
    public static final int COUNT = VALUES.length;
    /** A mask with every facing's bit set. */
    public static final int ALL = (1 << COUNT) - 1;

    public static ModelQuadFacing fromDirection(Direction direction) {
        return switch (direction) {
            case DOWN -> NEG_Y;
            case UP -> POS_Y;
            case NORTH -> NEG_Z;
            case SOUTH -> POS_Z;
            case WEST -> NEG_X;
            case EAST -> POS_X;
        };
    }

    public int mask() {
        return 1 << ordinal();
    }
}
