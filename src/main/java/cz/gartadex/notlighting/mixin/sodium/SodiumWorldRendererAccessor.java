package cz.gartadex.notlighting.mixin.sodium;

import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor into sodium's world renderer, to reach the section render-list manager.
 */
@Mixin(value = SodiumWorldRenderer.class, remap = false)
public interface SodiumWorldRendererAccessor {
    /**
     * remap is off, so this is sodium's own field name, not a mapped Minecraft name.
     */
    @Accessor("renderSectionManager")
    RenderSectionManager notlighting$getRenderSectionManager();
}
