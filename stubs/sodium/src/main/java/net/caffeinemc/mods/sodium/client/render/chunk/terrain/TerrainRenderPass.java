// Stand-in for Sodium: a pass of terrain geometry, each with its own pipeline.
package net.caffeinemc.mods.sodium.client.render.chunk.terrain;

public enum TerrainRenderPass {
    SOLID, CUTOUT, TRANSLUCENT
}
