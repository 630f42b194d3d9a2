/*
 * Generates read and write access to the renderLists field of sodium's RenderSectionManager, so
 * other code can take the current sorted lists or put a replacement in their place.
 */
package cz.gartadex.notlighting.mixin.sodium;

import net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager;
import net.caffeinemc.mods.sodium.client.render.chunk.lists.SortedRenderLists;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor into sodium's section manager, to reach its render lists.
 */
@Mixin(value = RenderSectionManager.class, remap = false)
public interface RenderSectionManagerAccessor {
    @Accessor("renderLists")
    SortedRenderLists notlighting$getRenderLists();

    /**
     * Writes the field directly, replacing the lists the manager holds.
     */
    @Accessor("renderLists")
    void notlighting$setRenderLists(SortedRenderLists renderLists);
}
