package cz.gartadex.notlighting.render;

import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.UniformType;

/**
 * The extra textures and the uniform buffer the NotLighting shaders share, with one bind group
 * layout for all of them.
 */
public final class ShaderTextures {

    /** The reflection history, or this frame's opaque scene copy. */
    public static final String PREV_COLOR = ReflectionHistory.COLOR_UNIFORM;

    /** The heightmap texture. */
    public static final String HEIGHTMAP = "NLHeightmap";

    /** The light volume texture. */
    public static final String LIGHT_VOLUME = "NLLightVolume";

    public static final String SHADOW_MAP = ShadowRenderer.MAP_UNIFORM;

    /**
     * A uniform buffer, unlike the other entries, which are sampled textures.
     */
    public static final String PASS = ShadowRenderer.PASS_UNIFORM;

    /** The normal and specular atlas. */
    public static final String PBR_ATLAS = PbrTextures.ATLAS_UNIFORM;

    private ShaderTextures() {}

    /**
     * Every sampler named here is set in bind, and PbrTextures and ReflectionHistory use these
     * same names.
     */
    public static final BindGroupLayout LAYOUT =
            BindGroupLayout.builder()
                    .withUniform(ReflectionHistory.COLOR_UNIFORM, UniformType.COMBINED_IMAGE_SAMPLER)
                    .withUniform(HEIGHTMAP, UniformType.COMBINED_IMAGE_SAMPLER)
                    .withUniform(LIGHT_VOLUME, UniformType.COMBINED_IMAGE_SAMPLER)
                    .withUniform(SHADOW_MAP, UniformType.COMBINED_IMAGE_SAMPLER)
                    .withUniform(PASS, UniformType.UNIFORM_BUFFER)
                    .withUniform(PBR_ATLAS, UniformType.COMBINED_IMAGE_SAMPLER)
                    .build();

    /** Creates whatever the bound textures still need. */
    public static void ensureCreated() {
        // Must run before bind. PbrTextures.bind sets nothing until its dummy exists.
        ShadowRenderer.ensureCreated();
        HeightmapTexture.ensureTexture();
        LightVolume.ensureTexture();
        VolumetricClouds.ensureCreated();
        PbrTextures.ensureCreated();
    }

    /** Binds every texture the pass samples. */
    public static void bind(RenderPass pass) {
        ReflectionHistory.bind(pass);
        HeightmapTexture.bind(pass);
        LightVolume.bind(pass);
        ShadowRenderer.bind(pass);
        PbrTextures.bind(pass);
    }
}
