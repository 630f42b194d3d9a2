package cz.gartadex.notlighting.render;

import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.SubmitNodeStorage;

/**
 * The submit node storage the shadow pass submits into.
 *
 * <p>It hands every order out shifted by {@link #ORDER_OFFSET} into the target storage, so the
 * world pass can drop that range before it draws.
 */
public final class ShadowOnlySubmits extends SubmitNodeStorage {

    /**
     * Shifted orders begin at 16777216. removeFrom drops everything from 0x00FF0000 = ORDER_OFFSET
     * - 65536 up. So shadow orders down to -65536 go too, and world orders must stay below that
     * bound.
     */
    public static final int ORDER_OFFSET = 0x01000000;
    /**
     * Must be set before order is called.
     */
    private SubmitNodeStorage target;

    void setTarget(SubmitNodeStorage target) {
        this.target = target;
    }

    @Override
    public SubmitNodeCollection order(int order) {
        // For example, order 5 is handed out as 0x01000005.
        return target.order(ORDER_OFFSET + order);
    }

    /** Drops the shadow-only draws of the frame so the world pass never draws them as blocks. */
    public static void removeFrom(SubmitNodeStorage storage) {
        // Starts a little below ORDER_OFFSET, so shifted negative orders are dropped as well.
        storage.getSubmitsPerOrder().tailMap(0x00FF0000).clear();
    }
}
