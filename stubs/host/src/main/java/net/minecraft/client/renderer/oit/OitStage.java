// Stand-in for Minecraft: a stage of order-independent transparency.
package net.minecraft.client.renderer.oit;

public enum OitStage {
    ACCUMULATE, RESOLVE
}
