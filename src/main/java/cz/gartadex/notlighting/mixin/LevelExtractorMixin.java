/*
 * Hooks the end of the game's visible-entity extraction and hands the extractor, camera, frustum
 * and tick timing to the shadow renderer, which extracts the entities left outside the view so
 * they can still cast into the shadow map. Because it runs at the tail, the visible entities are
 * already extracted when it starts.
 */
package cz.gartadex.notlighting.mixin;

import cz.gartadex.notlighting.render.ShadowRenderer;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Extracts the entities the camera does not see, after the visible ones, for their shadows.
 */
@Mixin(LevelExtractor.class)
public abstract class LevelExtractorMixin {

    @Inject(method = "extractVisibleEntities", at = @At("TAIL"))
    private void notlighting$extractShadowOnly(ClientLevel level, Camera camera, Frustum frustum,
                                               DeltaTracker deltaTracker, LevelRenderState state,
                                               CallbackInfo callbackInfo) {
        // The double cast through Object reaches the mixin target's own type, which the compiler
        // cannot see from this class.
        ShadowRenderer.extractShadowOnlyEntities((LevelExtractor) (Object) this, camera, frustum, deltaTracker);
    }
}
