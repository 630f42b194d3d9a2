/*
 * Cancels SkyRenderer.renderEndFlash at its start when the config has both enabled and endSky set.
 * Otherwise the vanilla flash draws as usual.
 */
package cz.gartadex.notlighting.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.commands.RenderPass;

import cz.gartadex.notlighting.NotLightingClient;
import cz.gartadex.notlighting.NotLightingConfig;

import net.minecraft.client.renderer.SkyRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Suppresses vanilla's end flash while the mod and its end-sky option are enabled.
 */
@Mixin(SkyRenderer.class)
public abstract class SkyRendererMixin {

    /**
     * require = 0 lets the game load without error if renderEndFlash is not found; in that case
     * the flash is never suppressed.
     */
    @Inject(method = "renderEndFlash", at = @At("HEAD"), cancellable = true, require = 0)
    private void notlighting$smoothEndFlash(
        RenderPass renderPass, PoseStack poseStack, float endFlashIntensity,
        float viewYRot, float partialTick, CallbackInfo callbackInfo
    ) {
        NotLightingConfig config = NotLightingClient.config();
        // The config is read on each call, so toggling either option takes effect on the next
        // call.
        if (config.enabled && config.endSky) {
            callbackInfo.cancel();
        }
    }
}
