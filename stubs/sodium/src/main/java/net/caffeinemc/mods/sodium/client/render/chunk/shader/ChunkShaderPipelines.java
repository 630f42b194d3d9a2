// Stand-in for Sodium: the terrain render pipeline of each pass and the bind group layout its shaders use.
package net.caffeinemc.mods.sodium.client.render.chunk.shader;

import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;

import java.util.Optional;

import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.minecraft.resources.Identifier;

public final class ChunkShaderPipelines {
    /** The block atlas, the chunk matrices and the fog. */
    public static final BindGroupLayout CHUNK_LAYOUT = BindGroupLayout.builder()
        .withUniform("Sampler0", UniformType.COMBINED_IMAGE_SAMPLER)
        .withUniform("ChunkMatrices", UniformType.UNIFORM_BUFFER)
        .withUniform("ChunkFog", UniformType.UNIFORM_BUFFER)
        .build();

    private static final RenderPipeline[] PIPELINES = new RenderPipeline[TerrainRenderPass.ALL.size()];

    private ChunkShaderPipelines() {
    }

    /** The pass's pipeline, created on first use. */
    public static synchronized RenderPipeline get(TerrainRenderPass pass) {
        if (PIPELINES[pass.index()] == null) PIPELINES[pass.index()] = createPipeline(pass);
        return PIPELINES[pass.index()];
    }

    /** sodium:pipeline/PASS on the sodium:blocks/block_layer_opaque shaders; translucent passes blend. */
    public static RenderPipeline createPipeline(TerrainRenderPass pass) {
        Identifier shader = Identifier.fromNamespaceAndPath("sodium", "blocks/block_layer_opaque");
        return RenderPipeline.builder()
            .withLocation(Identifier.fromNamespaceAndPath("sodium", "pipeline/" + pass.id()))
            .withVertexShader(shader)
            .withFragmentShader(shader)
            .withBindGroupLayout(CHUNK_LAYOUT)
            .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
            .withColorTargetState(new ColorTargetState(
                pass.isTranslucent() ? Optional.of(BlendFunction.TRANSLUCENT) : Optional.empty(), GpuFormat.RGBA8_UNORM, 15))
            .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, true))
            .build();
    }
}
