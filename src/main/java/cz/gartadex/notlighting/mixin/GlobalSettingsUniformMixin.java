package cz.gartadex.notlighting.mixin;

import cz.gartadex.notlighting.render.FrameData;

import net.minecraft.client.renderer.GlobalSettingsUniform;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Makes the GlobalSettings buffer big enough for the mod's frame data after the game's own bytes.
 */
@Mixin(GlobalSettingsUniform.class)
public abstract class GlobalSettingsUniformMixin {

    @ModifyArg(
        method = "<init>",
        at = @At(
            value = "INVOKE",
            target = "Lcom/mojang/renderpearl/api/GpuDevice;createBuffer(Ljava/util/function/Supplier;II)Lcom/mojang/renderpearl/api/buffers/GpuBuffer;"
        ),
        index = 2)
    private int notlighting$bufferSize(int size) {
        return FrameData.OFFSET + FrameData.SIZE;
    }
}
