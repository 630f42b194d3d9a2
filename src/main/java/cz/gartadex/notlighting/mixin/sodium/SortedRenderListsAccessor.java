package cz.gartadex.notlighting.mixin.sodium;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.caffeinemc.mods.sodium.client.render.chunk.lists.ChunkRenderList;
import net.caffeinemc.mods.sodium.client.render.chunk.lists.SortedRenderLists;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Accessor into sodium's sorted render lists, to construct them from a list of chunk render lists.
 */
@Mixin(value = SortedRenderLists.class, remap = false)
public interface SortedRenderListsAccessor {
    /**
     * Calls the private constructor. Mixin replaces this body, so the AssertionError can only be
     * thrown if the accessor was not applied.
     */
    @Invoker("<init>")
    static SortedRenderLists notlighting$create(ObjectArrayList<ChunkRenderList> iterations) {
        throw new AssertionError();
    }
}
