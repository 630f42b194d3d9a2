// Stand-in for Minecraft: the level's part of the frame's render state.
package net.minecraft.client.renderer.state.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
    public final SkyRenderState skyRenderState = new SkyRenderState();
    public final List<EntityRenderState> entityRenderStates = new ArrayList<>();
    public float worldPartialTicks;
    public long gameTime;
    public double cloudHeight;
    /** ARGB; zero alpha means no clouds. */
    public int cloudColor;
}
