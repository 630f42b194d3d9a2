// Stand-in for Minecraft: the draws of one order, by feature phase.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.feature.phase.FeatureRenderPhase;

public class SubmitNodeCollection {
    public final FeatureRenderPhase<String> solidModels = new FeatureRenderPhase<>("solid models", RenderPipelines.ENTITY_SOLID);
    public final FeatureRenderPhase<String> translucentModels = new FeatureRenderPhase<>("translucent models", RenderPipelines.ITEM_ENTITY_TRANSLUCENT);
    public final FeatureRenderPhase<String> shadows = new FeatureRenderPhase<>("shadows", RenderPipelines.ITEM_ENTITY_TRANSLUCENT);

    public void submitModel(String model, boolean translucent) {
        (translucent ? translucentModels : solidModels).submit(model);
    }

    public void submitShadow(String shadow) {
        shadows.submit(shadow);
    }
}
