package cz.gartadex.notlighting.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;

import cz.gartadex.notlighting.NotLightingClient;
import cz.gartadex.notlighting.render.FrameData;
import cz.gartadex.notlighting.render.ReflectionHistory;
import cz.gartadex.notlighting.render.ShaderTextures;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.GlobalSettingsUniform;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.state.GameRenderState;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Writes the mod's frame data once a frame, applies its post effect after the level, and keeps
 * the finished frame for the next frame's reflections.
 */
@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {

    @Shadow
    @Final
    private GlobalSettingsUniform globalSettingsUniform;

    @Shadow
    @Final
    private RenderTarget mainRenderTarget;

    /** Runs after the game wrote its own GlobalSettings bytes, so the frame data goes behind them. */
    @Inject(method = "updateGlobalSettings", at = @At("TAIL"))
    private void notlighting$writeFrameData(GameRenderState state, Matrix4f projection, CallbackInfo callbackInfo) {
        ShaderTextures.ensureCreated();
        FrameData.write(((GlobalSettingsUniformAccessor) this.globalSettingsUniform).notlighting$buffer(),
            state, projection);
    }

    @Inject(method = "processPostChains", at = @At("TAIL"))
    private void notlighting$applyPostEffect(CallbackInfo callbackInfo) {
        if (NotLightingClient.config().wantsPostEffect()) {
            // The game returns null for a chain it cannot load.
            PostChain chain = Minecraft.getInstance().getShaderManager()
                .getPostChain(NotLightingClient.POST_EFFECT, Set.of());
            if (chain != null) {
                chain.process(this.mainRenderTarget);
            }
        }
    }

    @Inject(method = "endFrame", at = @At("HEAD"))
    private void notlighting$captureHistory(CallbackInfo callbackInfo) {
        ReflectionHistory.capture(this.mainRenderTarget);
    }
}
