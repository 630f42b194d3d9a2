package cz.gartadex.notlighting.mixin;

import com.mojang.renderpearl.api.commands.RenderPass;

import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.feature.FeatureFrameContext;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.feature.phase.FeatureRenderPhase;
import net.minecraft.client.renderer.oit.OitStage;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes the pieces of a prepared frame.
 */
@Mixin(FeatureRenderDispatcher.PreparedFrame.class)
public interface PreparedFrameAccessor {

    /** The frame context the dispatcher's phases consume; may be absent. */
    @Accessor("context")
    @Nullable FeatureFrameContext notlighting$context();

    /** The submit storage the frame's features came from. */
    @Accessor("submitNodeStorage")
    @Nullable SubmitNodeStorage notlighting$storage();

    /** Records one render-feature phase. */
    @Invoker("executePhase")
    void notlighting$executePhase(
        FeatureRenderPhase<?> phase, FeatureFrameContext context, @Nullable OitStage oitStage, RenderPass layerPass
    );
}
