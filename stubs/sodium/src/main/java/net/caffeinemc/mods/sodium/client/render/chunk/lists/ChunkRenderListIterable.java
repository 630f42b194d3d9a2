// Stand-in for Sodium: render lists that can be walked front to back, or back to front.
package net.caffeinemc.mods.sodium.client.render.chunk.lists;

import java.util.Iterator;

public interface ChunkRenderListIterable {
    Iterator<ChunkRenderList> iterator(boolean reverse);
}
