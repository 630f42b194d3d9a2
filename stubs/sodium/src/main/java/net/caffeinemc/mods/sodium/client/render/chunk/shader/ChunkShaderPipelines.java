// Stand-in for Sodium: the terrain render pipeline of each pass and the bind group layout its shaders use.
package net.caffeinemc.mods.sodium.client.render.chunk.shader;

import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.minecraft.resources.Identifier;

public final class ChunkShaderPipelines {
    public static final BindGroupLayout CHUNK_LAYOUT = BindGroupLayout.builder()
        .withUniform("Sampler0", UniformType.COMBINED_IMAGE_SAMPLER)
        .withUniform("ChunkMatrices", UniformType.UNIFORM_BUFFER)
        .withUniform("ChunkFog", UniformType.UNIFORM_BUFFER)
        .build();

    private static final Map<TerrainRenderPass, RenderPipeline> PIPELINES = new EnumMap<>(TerrainRenderPass.class);

    private ChunkShaderPipelines() {
    }

    public static RenderPipeline get(TerrainRenderPass pass) { return PIPELINES.computeIfAbsent(pass, ChunkShaderPipelines::createPipeline); }

    public static RenderPipeline createPipeline(TerrainRenderPass pass) {
        // The same shader serves every pass here; Sodium compiles cutout with an alpha cutoff and
        // draws translucent with blending.
        Identifier shader = Identifier.fromNamespaceAndPath("sodium", "blocks/block_layer_opaque");
        return RenderPipeline.builder()
            .withLocation(Identifier.fromNamespaceAndPath("sodium", "pipeline/" + pass.name().toLowerCase(Locale.ROOT)))
            .withVertexShader(shader)
            .withFragmentShader(shader)
            .withBindGroupLayout(CHUNK_LAYOUT)
            .build();
    }
}
