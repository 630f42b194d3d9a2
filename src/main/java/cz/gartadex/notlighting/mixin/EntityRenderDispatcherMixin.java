/*
 * Cancels the game's blob shadow extraction at its start whenever the shadow renderer reports that
 * it replaces blob shadows, so an entity is not drawn with both kinds of shadow.
 */
package cz.gartadex.notlighting.mixin;

import cz.gartadex.notlighting.render.ShadowRenderer;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Leaves the round blob shadow out while the shadow map draws every entity's shadow.
 */
@Mixin(EntityRenderDispatcher.class)
public abstract class EntityRenderDispatcherMixin {

    @Inject(method = "extractShadow", at = @At("HEAD"), cancellable = true)
    private void notlighting$noBlobShadow(EntityRenderState state, Entity entity, CallbackInfo callbackInfo) {
        // Checked on every call, so the outcome follows whatever replacesBlobShadows returns at
        // that moment.
        if (ShadowRenderer.replacesBlobShadows()) {
            callbackInfo.cancel();
        }
    }
}
