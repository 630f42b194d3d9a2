// Stand-in for Minecraft: the frame's submitted draws, kept sorted by order.
package net.minecraft.client.renderer;

import java.util.SortedMap;
import java.util.TreeMap;

public class SubmitNodeStorage implements SubmitNodeCollector {
    private final SortedMap<Integer, SubmitNodeCollection> submitsPerOrder = new TreeMap<>();

    @Override
    public SubmitNodeCollection order(int order) {
        return submitsPerOrder.computeIfAbsent(order, o -> new SubmitNodeCollection());
    }

    public SortedMap<Integer, SubmitNodeCollection> getSubmitsPerOrder() {
        return submitsPerOrder;
    }

    public void clear() {
        submitsPerOrder.clear();
    }
}
