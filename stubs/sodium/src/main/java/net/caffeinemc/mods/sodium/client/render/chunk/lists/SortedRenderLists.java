// Stand-in for Sodium: the frame's render lists, one per region.
package net.caffeinemc.mods.sodium.client.render.chunk.lists;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class SortedRenderLists implements ChunkRenderListIterable {
    private final ObjectArrayList<ChunkRenderList> lists;

    private SortedRenderLists(ObjectArrayList<ChunkRenderList> lists) { this.lists = lists; }
    public static SortedRenderLists of(Collection<ChunkRenderList> lists) { return new SortedRenderLists(new ObjectArrayList<>(lists)); }

    @Override
    public Iterator<ChunkRenderList> iterator(boolean reverse) {
        ObjectArrayList<ChunkRenderList> order = lists.clone();
        if (reverse) Collections.reverse(order);
        return order.iterator();
    }
}
