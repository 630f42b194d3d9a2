// Stand-in for Minecraft's compiled pipeline: nothing is compiled, it wraps the description.
package com.mojang.renderpearl.api.pipeline;

public class CompiledRenderPipeline {
    private final RenderPipeline info;

    public CompiledRenderPipeline(RenderPipeline info) { this.info = info; }
    public RenderPipeline info() { return info; }

    /** Valid when both shader stages are named. */
    public boolean isValid() { return info.getVertexShader() != null && info.getFragmentShader() != null; }

    @Override
    public String toString() { return "Compiled" + info; }
}
