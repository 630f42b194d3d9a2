package cz.gartadex.notlighting.mixin;

import cz.gartadex.notlighting.render.FrameData;

import net.minecraft.client.renderer.fog.FogRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets the End sky show through the dragon's boss fog while the mod and its End sky are on.
 */
@Mixin(FogRenderer.class)
public abstract class FogRendererMixin {

    @Inject(method = "applyBossFog", at = @At("HEAD"), cancellable = true)
    private void notlighting$keepEndSky(FogRenderer.FogData data, CallbackInfo callbackInfo) {
        if (FrameData.endSkyThroughBossFog()) {
            callbackInfo.cancel();
        }
    }
}
