// Stand-in for Minecraft: where entities hand in what they draw, per order.
package net.minecraft.client.renderer;

public interface SubmitNodeCollector {
    /** The collection of draws at one order; lower orders draw first. */
    SubmitNodeCollection order(int order);
}
