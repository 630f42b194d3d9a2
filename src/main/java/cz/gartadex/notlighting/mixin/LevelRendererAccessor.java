package cz.gartadex.notlighting.mixin;

import com.mojang.renderpearl.api.commands.RenderPass;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes private state and methods of the level renderer.
 */
@Mixin(LevelRenderer.class)
public interface LevelRendererAccessor {

    /** Whether terrain renders through multi-draw indirect. */
    @Accessor("usingMultiDrawIndirectForTerrain")
    boolean notlighting$usesIndirectTerrain();

    /** Classic translucent chunk rendering. */
    @Invoker("executeClassicTransparency")
    void notlighting$executeClassicTransparency(
        ChunkSectionsToRender chunkSectionsToRender,
        FeatureRenderDispatcher.PreparedFrame renderList,
        RenderPass renderPass
    );
}
