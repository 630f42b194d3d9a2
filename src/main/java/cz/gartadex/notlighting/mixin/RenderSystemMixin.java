/*
 * Adds the mod's shader textures to a render pass right after the game binds its default uniforms,
 * so any pass that gets the default uniforms also gets these textures.
 */
package cz.gartadex.notlighting.mixin;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.RenderPass;

import cz.gartadex.notlighting.render.ShaderTextures;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Binds the mod's shader textures on every pass, together with the default uniforms.
 */
@Mixin(RenderSystem.class)
public abstract class RenderSystemMixin {

    /**
     * Static because the target method is static.
     */
    @Inject(method = "bindDefaultUniforms", at = @At("TAIL"))
    private static void notlighting$bindTextures(RenderPass pass, CallbackInfo callbackInfo) {
        ShaderTextures.bind(pass);
    }
}
