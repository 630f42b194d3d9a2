// Stand-in for Sodium: the axis-aligned direction a quad faces (in Direction order), or UNASSIGNED.
package net.caffeinemc.mods.sodium.client.model.quad.properties;

public enum ModelQuadFacing {
    NEG_Y, POS_Y, NEG_Z, POS_Z, NEG_X, POS_X, UNASSIGNED;

    public static final ModelQuadFacing[] VALUES = values();
}
