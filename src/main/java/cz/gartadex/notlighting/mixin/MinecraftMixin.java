package cz.gartadex.notlighting.mixin;

import cz.gartadex.notlighting.NotLightingClient;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs the mod's key handling at the end of every client tick.
 */
@Mixin(Minecraft.class)
public abstract class MinecraftMixin {

    @Inject(method = "tick", at = @At("TAIL"))
    private void notlighting$onTick(CallbackInfo callbackInfo) {
        NotLightingClient.onTick((Minecraft) (Object) this);
    }
}
