// Stand-in for Minecraft: the options a frame is drawn with.
package net.minecraft.client.renderer.state;

import net.minecraft.client.CloudStatus;

public class OptionsRenderState {
    /** In chunks. */
    public int cloudRange;
    public CloudStatus cloudStatus = CloudStatus.FANCY;
}
