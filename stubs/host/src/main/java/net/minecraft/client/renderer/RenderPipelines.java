// Stand-in for Minecraft's renderer: the game's own render pipelines.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.Optional;

import net.minecraft.resources.Identifier;

/** Every pipeline writes RGBA8; world pipelines test depth with less-or-equal. */
public final class RenderPipelines {
    private static final DepthStencilState DEPTH = new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, true);
    private static final DepthStencilState DEPTH_NO_WRITE = new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false);

    public static final RenderPipeline END_SKY = base("end_sky", "core/end_sky", null,
            BindGroupLayouts.GLOBALS, BindGroupLayouts.PROJECTION).build();
    public static final RenderPipeline SKY = base("sky", "core/sky", null,
            BindGroupLayouts.GLOBALS, BindGroupLayouts.PROJECTION, BindGroupLayouts.FOG).build();
    public static final RenderPipeline SOLID_TERRAIN = world("solid_terrain", "core/terrain", null, BindGroupLayouts.TERRAIN)
            .withDepthStencilState(DEPTH).build();
    public static final RenderPipeline TRANSLUCENT_TERRAIN = world("translucent_terrain", "core/terrain",
            BlendFunction.TRANSLUCENT, BindGroupLayouts.TERRAIN).withDepthStencilState(DEPTH).build();
    public static final RenderPipeline ENTITY_SOLID = world("entity_solid", "core/entity", null, BindGroupLayouts.SAMPLER0)
            .withDepthStencilState(DEPTH).build();
    public static final RenderPipeline ITEM_ENTITY_TRANSLUCENT = world("item_entity_translucent", "core/item",
            BlendFunction.TRANSLUCENT, BindGroupLayouts.SAMPLER0).withDepthStencilState(DEPTH).build();
    public static final RenderPipeline BLOCK = world("block", "core/block", null, BindGroupLayouts.SAMPLER0)
            .withDepthStencilState(DEPTH).build();
    public static final RenderPipeline CLOUDS = base("clouds", "core/rendertype_clouds", BlendFunction.TRANSLUCENT,
            BindGroupLayouts.GLOBALS, BindGroupLayouts.PROJECTION, BindGroupLayouts.FOG)
            .withDepthStencilState(DEPTH_NO_WRITE).build();
    public static final RenderPipeline POST_BLIT = base("post_blit", "core/blit", null, BindGroupLayouts.SAMPLER0)
            .withCull(false).build();

    private RenderPipelines() {}

    /** Globals, Projection, Fog and then the given layout. */
    private static RenderPipeline.Builder world(String name, String shader, BlendFunction blend, BindGroupLayout layout) {
        return base(name, shader, blend, BindGroupLayouts.GLOBALS, BindGroupLayouts.PROJECTION, BindGroupLayouts.FOG, layout);
    }

    /** minecraft:pipeline/NAME on minecraft:SHADER for both stages, triangles, RGBA8 output. */
    private static RenderPipeline.Builder base(String name, String shader, BlendFunction blend, BindGroupLayout... layouts) {
        Identifier shaderId = Identifier.withDefaultNamespace(shader);
        RenderPipeline.Builder builder = RenderPipeline.builder()
                .withLocation(Identifier.withDefaultNamespace("pipeline/" + name))
                .withVertexShader(shaderId)
                .withFragmentShader(shaderId)
                .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
                .withColorTargetState(new ColorTargetState(Optional.ofNullable(blend), GpuFormat.RGBA8_UNORM, 15));
        for (BindGroupLayout layout : layouts) builder.withBindGroupLayout(layout);
        return builder;
    }
}
