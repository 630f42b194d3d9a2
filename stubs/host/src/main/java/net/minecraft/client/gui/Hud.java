// Stand-in for Minecraft: the heads-up display state (here only the boss bars).
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.BossHealthOverlay;

public class Hud {
    private final BossHealthOverlay bossOverlay = new BossHealthOverlay();

    public BossHealthOverlay getBossOverlay() { return bossOverlay; }
}
