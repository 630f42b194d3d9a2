package cz.gartadex.notlighting.render;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Per-thread state of the block being rendered, so vertices added under it can be tagged with
 * its material.
 */
public final class TerrainTagContext {
    /**
     * Each thread gets its own context, so builders on different threads never share the block
     * being tagged.
     */
    private static final ThreadLocal<TerrainTagContext> CURRENT = ThreadLocal.withInitial(TerrainTagContext::new);

    public int blockMaterial;
    public int fluidMaterial;
    public int blockY;

    public static TerrainTagContext get() {
        return CURRENT.get();
    }

    /** Sets the block whose vertices are added next, with its cached material. */
    public void setBlock(BlockState state, int top) {
        blockMaterial = MaterialCache.of(state);
        // Resetting the fluid keeps a previous fluid's material from overriding this block.
        fluidMaterial = 0;
        blockY = top;
    }

    public void clear() {
        blockMaterial = 0;
        fluidMaterial = 0;
        blockY = 0;
    }

    /** A vertex colour, with the alpha replaced by the resolved material id. */
    public int tag(int color, float worldY) {
        // The fluid material takes precedence over the block's
        int material = fluidMaterial != 0 ? fluidMaterial : blockMaterial;
        // Untagged blocks, and materials that resolve to 0, keep their colour unchanged.
        if (material == 0) return color;
        int id = Materials.resolve(material, worldY - blockY);
        if (id == 0) return color;
        // The alpha becomes 255 minus the id; for example, id 3 gives alpha 252.
        return (color & 0x00FFFFFF) | ((255 - id) << 24);
    }
}
