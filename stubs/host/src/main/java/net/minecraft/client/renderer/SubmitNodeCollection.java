// Stand-in for Minecraft: the draws of one order, by feature phase.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.feature.phase.FeatureRenderPhase;

public class SubmitNodeCollection {
    public final FeatureRenderPhase<String> solidModels = new FeatureRenderPhase<>("solid models");
    public final FeatureRenderPhase<String> translucentModels = new FeatureRenderPhase<>("translucent models");
    public final FeatureRenderPhase<String> shadows = new FeatureRenderPhase<>("shadows");

    public void submitModel(String model, boolean translucent) {
        (translucent ? translucentModels : solidModels).submit(model);
    }

    public void submitShadow(String shadow) {
        shadows.submit(shadow);
    }
}
