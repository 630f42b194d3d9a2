package cz.gartadex.notlighting.mixin;

import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.ShaderType;

import cz.gartadex.notlighting.render.ShaderTextures;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adjusts render-pipeline definitions before they are built.
 * <p>
 * The vanilla end-sky pipeline gets the mod's end-sky shader for both stages plus the fog
 * bind-group layout.
 * <p>
 * Pipelines whose vertex shader is one of the vanilla world shaders get the mod's
 * {@link ShaderTextures#LAYOUT} bind-group layout.
 */
@Mixin(RenderPipeline.Builder.class)
public abstract class RenderPipelineBuilderMixin {

    /** The vanilla world-render shaders that receive the mod's bind-group layout. */
    private static final Set<String> NOTLIGHTING_WORLD_SHADERS =
        Set.of("core/terrain", "core/entity", "core/item", "core/block");

    /** The vanilla end-sky pipeline. */
    private static final Identifier END_SKY_PIPELINE =
        Identifier.withDefaultNamespace("pipeline/end_sky");

    /** The shader used for both stages of the end-sky pipeline. */
    private static final Identifier END_SKY_SHADER =
        Identifier.fromNamespaceAndPath("notlighting", "end/sky");

    @Shadow
    private Optional<Identifier> location;

    @Shadow
    @Final
    private Map<ShaderType, Identifier> shaders;

    @Shadow
    public abstract RenderPipeline.Builder withBindGroupLayout(BindGroupLayout layout);

    /**
     * Runs at the head of build, so the shader map and added layouts are part of the pipeline it
     * builds.
     */
    @Inject(method = "build", at = @At("HEAD"))
    private void notlighting$addInputs(CallbackInfoReturnable<RenderPipeline> callbackInfo) {
        // The end-sky swap runs first. Its vertex shader is then in the notlighting namespace, so
        // the world-shader check below never adds the texture layout to it.
        if (this.location.isPresent() && END_SKY_PIPELINE.equals(this.location.get())) {
            this.shaders.put(ShaderType.VERTEX, END_SKY_SHADER);
            this.shaders.put(ShaderType.FRAGMENT, END_SKY_SHADER);
            this.withBindGroupLayout(BindGroupLayouts.FOG);
        }

        Identifier vertexShader = this.shaders.get(ShaderType.VERTEX);
        // Only vanilla-namespace shaders match, so a mod shader with a path like core/terrain is
        // left alone. A builder with no vertex shader is skipped.
        if (vertexShader == null || !"minecraft".equals(vertexShader.getNamespace())
            || !NOTLIGHTING_WORLD_SHADERS.contains(vertexShader.getPath())) {
            return;
        }
        this.withBindGroupLayout(ShaderTextures.LAYOUT);
    }
}
