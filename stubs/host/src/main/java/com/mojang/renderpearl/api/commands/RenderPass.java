// Stand-in for Minecraft's render pass: records targets, uniforms, pipelines and draws; rasterizes nothing.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

public class RenderPass implements AutoCloseable {
    /** A texture bound as a uniform. */
    public record BoundTexture(GpuTextureView view, GpuSampler sampler) {}

    /** One draw; detail is a {@link Range} for draw, or what the game passed to recordDraw. */
    public record Draw(CompiledRenderPipeline pipeline, int vertexCount, int instanceCount, Object detail) {}

    /** Where a draw started and the vertex buffer it used. */
    public record Range(int firstVertex, int firstInstance, @Nullable GpuBuffer vertexBuffer) {}

    private final String label;
    private final GpuTextureView colorTarget;
    private final @Nullable GpuTextureView depthTarget;
    private final Map<String, Object> uniforms = new LinkedHashMap<>();
    private final List<CompiledRenderPipeline> pipelines = new ArrayList<>();
    private final List<Draw> draws = new ArrayList<>();
    private final Map<Integer, GpuBuffer> vertexBuffers = new HashMap<>();
    private @Nullable CompiledRenderPipeline pipeline;
    private boolean closed;

    RenderPass(String label, GpuTextureView colorTarget, @Nullable GpuTextureView depthTarget) {
        this.label = label;
        this.colorTarget = colorTarget;
        this.depthTarget = depthTarget;
    }

    /** An invalid pipeline, or one whose colour format differs from the target's, is refused. */
    public void setPipeline(CompiledRenderPipeline pipeline) {
        checkOpen();
        if (!pipeline.isValid()) throw new IllegalStateException(pipeline + " is not valid");
        pipeline.info().getColorTargetState().ifPresent(state -> {
            if (state.format() != colorTarget.texture().format()) {
                throw new IllegalArgumentException(pipeline.info() + " writes " + state.format() + " but the target is "
                        + colorTarget.texture().format());
            }
        });
        this.pipeline = pipeline;
        pipelines.add(pipeline);
    }

    /** Binds a texture; it needs USAGE_TEXTURE_BINDING and must not be a target of this pass. */
    public void setUniform(String name, GpuTextureView view, GpuSampler sampler) {
        checkOpen();
        Objects.requireNonNull(sampler);
        if (view.isClosed()) throw new IllegalStateException("texture " + view.texture().label() + " is closed");
        GpuTexture texture = view.texture();
        if ((texture.usage() & GpuTexture.USAGE_TEXTURE_BINDING) == 0) {
            throw new IllegalArgumentException("texture " + texture.label() + " lacks USAGE_TEXTURE_BINDING");
        }
        uniforms.put(Objects.requireNonNull(name), new BoundTexture(view, sampler));
    }

    public void setUniform(String name, GpuBuffer buffer) {
        checkOpen();
        checkBuffer(buffer);
        uniforms.put(Objects.requireNonNull(name), buffer);
    }

    public void setUniform(String name, GpuBufferSlice slice) {
        checkOpen();
        checkBuffer(slice.buffer());
        uniforms.put(Objects.requireNonNull(name), slice);
    }

    public void setVertexBuffer(int slot, GpuBuffer buffer) {
        checkOpen();
        if (slot < 0) throw new IllegalArgumentException("vertex buffer slot " + slot);
        checkBuffer(buffer);
        if ((buffer.usage() & GpuBuffer.USAGE_VERTEX) == 0) throw new IllegalArgumentException(buffer + " lacks USAGE_VERTEX");
        vertexBuffers.put(slot, buffer);
    }

    /**
     * Unlike Minecraft, nothing reaches a GPU here: the call only appends a Draw record with the
     * current pipeline and the buffer bound to slot 0.
     */
    public void draw(int vertexCount, int instanceCount, int firstVertex, int firstInstance) {
        checkDraw(vertexCount, instanceCount);
        draws.add(new Draw(pipeline, vertexCount, instanceCount,
                new Range(firstVertex, firstInstance, vertexBuffers.get(0))));
    }

    /** The game's own draws (a section mesh, a feature name...) under the current pipeline. */
    public void recordDraw(Object detail, int vertexCount) {
        checkDraw(vertexCount, 1);
        draws.add(new Draw(pipeline, vertexCount, 1, detail));
    }

    /**
     * Unlike Minecraft, closing only sets a flag; no pass is ended on an encoder and nothing is
     * submitted.
     */
    @Override
    public void close() { closed = true; }
    public boolean isClosed() { return closed; }
    public String label() { return label; }
    public GpuTextureView colorTarget() { return colorTarget; }
    public @Nullable GpuTextureView depthTarget() { return depthTarget; }

    /** The last value bound per name: a GpuBuffer, a GpuBufferSlice or a BoundTexture. */
    public Map<String, Object> uniforms() { return Collections.unmodifiableMap(uniforms); }
    public List<CompiledRenderPipeline> pipelines() { return Collections.unmodifiableList(pipelines); }
    public List<Draw> draws() { return Collections.unmodifiableList(draws); }

    @Override
    public String toString() { return "RenderPass[" + label + ", " + draws.size() + " draws]"; }

    private void checkOpen() { if (closed) throw new IllegalStateException("render pass " + label + " is closed"); }

    private void checkDraw(int count, int instances) {
        checkOpen();
        if (pipeline == null) throw new IllegalStateException("draw without a pipeline in pass " + label);
        if (count < 0 || instances < 0) throw new IllegalArgumentException("negative draw count");
    }

    private static void checkBuffer(GpuBuffer buffer) {
        if (buffer.isClosed()) throw new IllegalStateException("buffer " + buffer.label() + " is closed");
    }
}
