/*
 * After a texture atlas finishes uploading, passes the new sprite layout to the PBR textures, but
 * only when that atlas is the block atlas.
 */
package cz.gartadex.notlighting.mixin;

import cz.gartadex.notlighting.render.PbrTextures;

import net.minecraft.client.renderer.texture.SpriteLoader;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands every new layout of the block atlas to the PBR atlas, once the block atlas is uploaded.
 */
@Mixin(TextureAtlas.class)
public abstract class TextureAtlasMixin {

    @Shadow
    @Final
    private Identifier location;

    @Inject(method = "upload", at = @At("TAIL"))
    private void notlighting$onUpload(SpriteLoader.Preparations preparations, CallbackInfo callbackInfo) {
        // Every atlas instance runs this upload hook, so the location check keeps the other
        // atlases' layouts away from the PBR atlas.
        if (TextureAtlas.LOCATION_BLOCKS.equals(this.location)) {
            PbrTextures.onBlockAtlasUploaded(preparations);
        }
    }
}
