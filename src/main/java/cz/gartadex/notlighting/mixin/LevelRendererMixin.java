package cz.gartadex.notlighting.mixin;

import cz.gartadex.notlighting.render.ReflectionHistory;
import cz.gartadex.notlighting.render.ShadowOnlySubmits;
import cz.gartadex.notlighting.render.ShadowRenderer;
import cz.gartadex.notlighting.render.VolumetricClouds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Joins the level rendering: the shadow map before the world pass, shadow-only entities, the
 * opaque scene copy before the translucent terrain, and the volumetric clouds.
 */
@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin {

    /**
     * The chunk renders and the feature frame are prepared here; shadow-only submits are dropped
     * before the world pass draws the frame.
     */
    @Inject(method = "renderOpaque", at = @At("HEAD"))
    private void notlighting$renderShadowMap(ChunkSectionsToRender sections, FeatureRenderDispatcher.PreparedFrame frame,
                                             CallbackInfo callbackInfo) {
        ShadowRenderer.render((LevelRenderer) (Object) this, frame, sections);
        SubmitNodeStorage storage = ((PreparedFrameAccessor) frame).notlighting$storage();
        if (storage != null) {
            ShadowOnlySubmits.removeFrom(storage);
        }
    }

    @Inject(method = "submitEntities", at = @At("TAIL"))
    private void notlighting$submitShadowOnly(LevelRenderState levelState, SubmitNodeCollector collector,
                                              CallbackInfo callbackInfo) {
        ShadowRenderer.submitShadowOnlyEntities(levelState.cameraRenderState, collector);
    }

    @Inject(method = "renderTranslucent", at = @At("HEAD"))
    private void notlighting$captureScene(ChunkSectionsToRender sections, FeatureRenderDispatcher.PreparedFrame frame,
                                          CallbackInfo callbackInfo) {
        if (ReflectionHistory.sceneWanted()) {
            ReflectionHistory.captureScene(Minecraft.getInstance().gameRenderer.mainRenderTarget());
        }
    }

    /** The game's clouds are skipped in the frames the volumetric clouds marched. */
    @Inject(method = "renderClouds", at = @At("HEAD"), cancellable = true)
    private void notlighting$volumetricClouds(GameRenderState state, CallbackInfo callbackInfo) {
        if (VolumetricClouds.prepare()) {
            VolumetricClouds.compositeOwnPass();
            callbackInfo.cancel();
        }
    }
}
