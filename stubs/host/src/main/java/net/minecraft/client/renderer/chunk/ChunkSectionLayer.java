// Stand-in for Minecraft: the layers a chunk section's mesh is split into.
package net.minecraft.client.renderer.chunk;

public enum ChunkSectionLayer {
    SOLID, CUTOUT, TRANSLUCENT
}
