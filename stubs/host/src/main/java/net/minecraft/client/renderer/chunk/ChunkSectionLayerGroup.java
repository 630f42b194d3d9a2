// Stand-in for Minecraft: the layers drawn together, opaque first, translucent later.
package net.minecraft.client.renderer.chunk;

import java.util.List;

public enum ChunkSectionLayerGroup {
    OPAQUE(ChunkSectionLayer.SOLID, ChunkSectionLayer.CUTOUT),
    TRANSLUCENT(ChunkSectionLayer.TRANSLUCENT);

    private final List<ChunkSectionLayer> layers;

    ChunkSectionLayerGroup(ChunkSectionLayer... layers) {
        this.layers = List.of(layers);
    }

    public List<ChunkSectionLayer> layers() {
        return layers;
    }
}
