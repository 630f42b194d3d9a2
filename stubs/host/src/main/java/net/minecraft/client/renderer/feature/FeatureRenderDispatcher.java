// Stand-in for Minecraft: turns the frame's submitted nodes into draws.
package net.minecraft.client.renderer.feature;

import com.mojang.renderpearl.api.commands.RenderPass;

import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.feature.phase.FeatureRenderPhase;
import net.minecraft.client.renderer.oit.OitStage;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.jspecify.annotations.Nullable;

public class FeatureRenderDispatcher {
    public PreparedFrame prepareFrame(SubmitNodeStorage storage, CameraRenderState camera) {
        return new PreparedFrame(new FeatureFrameContext(camera), storage);
    }

    /** One frame's features, ready to be drawn phase by phase. */
    public static class PreparedFrame {
        private final @Nullable FeatureFrameContext context;
        private final @Nullable SubmitNodeStorage submitNodeStorage;

        public PreparedFrame(@Nullable FeatureFrameContext context, @Nullable SubmitNodeStorage submitNodeStorage) {
            this.context = context;
            this.submitNodeStorage = submitNodeStorage;
        }

        public void executeSolid(RenderPass pass) {
            if (context == null || submitNodeStorage == null) return;
            for (SubmitNodeCollection collection : submitNodeStorage.getSubmitsPerOrder().values()) {
                executePhase(collection.solidModels, context, null, pass);
            }
        }

        public void executeTranslucent(RenderPass pass, @Nullable OitStage oitStage) {
            if (context == null || submitNodeStorage == null) return;
            for (SubmitNodeCollection collection : submitNodeStorage.getSubmitsPerOrder().values()) {
                executePhase(collection.shadows, context, oitStage, pass);
                executePhase(collection.translucentModels, context, oitStage, pass);
            }
        }

        private void executePhase(FeatureRenderPhase<?> phase, FeatureFrameContext context,
                                  @Nullable OitStage oitStage, RenderPass layerPass) {
            phase.execute(context, oitStage, layerPass);
        }
    }
}
