// Stand-in for Sodium: a pass of terrain geometry (solid, cutout, translucent), each with its own pipeline.
package net.caffeinemc.mods.sodium.client.render.chunk.terrain;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.renderer.chunk.ChunkSectionLayerGroup;

public enum TerrainRenderPass {
    SOLID(false), CUTOUT(false), TRANSLUCENT(true);

    public static final List<TerrainRenderPass> ALL = List.of(values());

    private final boolean translucent;

    TerrainRenderPass(boolean translucent) {
        this.translucent = translucent;
    }

    /** The passes drawn for one of the game's layer groups. */
    public static List<TerrainRenderPass> forGroup(ChunkSectionLayerGroup group) {
        return group == ChunkSectionLayerGroup.TRANSLUCENT ? List.of(TRANSLUCENT) : List.of(SOLID, CUTOUT);
    }

    public int index() {
        return ordinal();
    }

    /** The lower-case name, as in the pipeline's location. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public boolean isTranslucent() {
        return translucent;
    }
}
