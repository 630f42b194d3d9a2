// Stand-in for Minecraft: the colour a block shows on maps.
package net.minecraft.world.level.material;

/**
 * These colours have no id, unlike the game's, whose index is what maps store.
 */
public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor GRASS = new MapColor(0x7FB238);
    public static final MapColor SAND = new MapColor(0xF7E9A3);
    public static final MapColor FIRE = new MapColor(0xFF0000);
    public static final MapColor ICE = new MapColor(0xA0A0FF);
    public static final MapColor METAL = new MapColor(0xA7A7A7);
    public static final MapColor PLANT = new MapColor(0x007C00);
    public static final MapColor DIRT = new MapColor(0x976D4D);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor WATER = new MapColor(0x4040FF);
    public static final MapColor WOOD = new MapColor(0x8F7748);
    public static final MapColor QUARTZ = new MapColor(0xFFFCF5);
    public static final MapColor NETHER = new MapColor(0x700200);
    public static final MapColor SAND_END = new MapColor(0xDBD3A0);

    public final int col;

    public MapColor(int col) {
        this.col = col;
    }
}
