// Stand-in for Minecraft: everything a frame draws, extracted from the game first.
package net.minecraft.client.renderer.state;

import net.minecraft.client.renderer.state.level.LevelRenderState;

public class GameRenderState {
    public final LevelRenderState levelRenderState = new LevelRenderState();
    public final OptionsRenderState optionsRenderState = new OptionsRenderState();
}
