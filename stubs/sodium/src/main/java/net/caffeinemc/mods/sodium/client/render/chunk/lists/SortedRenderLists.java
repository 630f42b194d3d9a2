// Stand-in for Sodium: the frame's render lists, one per region, nearest region first.
package net.caffeinemc.mods.sodium.client.render.chunk.lists;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectListIterator;

import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegion;
import net.caffeinemc.mods.sodium.client.render.viewport.CameraTransform;

public class SortedRenderLists implements ChunkRenderListIterable {
    private final ObjectArrayList<ChunkRenderList> lists;

    private SortedRenderLists(ObjectArrayList<ChunkRenderList> lists) {
        this.lists = lists;
    }

    public static SortedRenderLists empty() {
        return new SortedRenderLists(new ObjectArrayList<>());
    }

    @Override
    public Iterator<ChunkRenderList> iterator(boolean reverse) {
        if (!reverse) return lists.iterator();
        ObjectListIterator<ChunkRenderList> backwards = lists.listIterator(lists.size());
        return new Iterator<>() {
            @Override
            public boolean hasNext() {
                return backwards.hasPrevious();
            }

            @Override
            public ChunkRenderList next() {
                return backwards.previous();
            }
        };
    }

    /** Collects sections by region, then orders the regions by their centre's distance to the camera. */
    public static class Builder {
        private final Map<RenderRegion, ChunkRenderList> lists = new IdentityHashMap<>();

        public void add(RenderRegion region, int sectionId) {
            lists.computeIfAbsent(region, ChunkRenderList::new).add(sectionId);
        }

        public SortedRenderLists build(CameraTransform camera) {
            ObjectArrayList<ChunkRenderList> sorted = new ObjectArrayList<>(lists.values());
            sorted.sort(Comparator.comparingDouble(list -> {
                RenderRegion r = list.getRegion();
                double dx = r.getOriginX() + RenderRegion.WIDTH * 8 - camera.x();
                double dy = (r.getChunkY() << 4) + RenderRegion.HEIGHT * 8 - camera.y();
                double dz = r.getOriginZ() + RenderRegion.LENGTH * 8 - camera.z();
                return dx * dx + dy * dy + dz * dz;
            }));
            return new SortedRenderLists(sorted);
        }
    }
}
