// Stand-in for Minecraft: what feature phases of one frame share.
package net.minecraft.client.renderer.feature;

import net.minecraft.client.renderer.state.level.CameraRenderState;

public record FeatureFrameContext(CameraRenderState camera) {
}
