// Stand-in for Minecraft's render pipeline: an immutable description of shaders, layouts and state.
package com.mojang.renderpearl.api.pipeline;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class RenderPipeline {
    private final Identifier location;
    private final @Nullable Identifier vertexShader;
    private final @Nullable Identifier fragmentShader;
    private final List<BindGroupLayout> bindGroupLayouts;
    private final Optional<ColorTargetState> colorTargetState;

    private RenderPipeline(Builder builder) {
        this.location = builder.location.orElseThrow(() -> new IllegalStateException("a pipeline needs a location"));
        this.vertexShader = builder.shaders.get(ShaderType.VERTEX);
        this.fragmentShader = builder.shaders.get(ShaderType.FRAGMENT);
        this.bindGroupLayouts = List.copyOf(builder.bindGroupLayouts);
        this.colorTargetState = builder.colorTargetState;
    }

    public static Builder builder() { return new Builder(); }
    public Identifier getLocation() { return location; }
    public @Nullable Identifier getVertexShader() { return vertexShader; }
    public @Nullable Identifier getFragmentShader() { return fragmentShader; }
    public List<BindGroupLayout> getBindGroupLayouts() { return bindGroupLayouts; }
    public Optional<ColorTargetState> getColorTargetState() { return colorTargetState; }

    @Override
    public String toString() { return "RenderPipeline[" + location + "]"; }

    /** Field names and types are relied on by a mod mixin: keep location and shaders as they are. */
    public static class Builder {
        private Optional<Identifier> location = Optional.empty();
        private final Map<ShaderType, Identifier> shaders = new EnumMap<>(ShaderType.class);
        private final List<BindGroupLayout> bindGroupLayouts = new ArrayList<>();
        private Optional<ColorTargetState> colorTargetState = Optional.empty();

        public Builder withLocation(Identifier location) {
            this.location = Optional.of(location);
            return this;
        }

        public Builder withVertexShader(Identifier shader) {
            shaders.put(ShaderType.VERTEX, Objects.requireNonNull(shader));
            return this;
        }

        public Builder withFragmentShader(Identifier shader) {
            shaders.put(ShaderType.FRAGMENT, Objects.requireNonNull(shader));
            return this;
        }

        /** Appends a layout after those already added. */
        public Builder withBindGroupLayout(BindGroupLayout layout) {
            bindGroupLayouts.add(Objects.requireNonNull(layout));
            return this;
        }

        /** Nothing here rasterizes, so topology, depth-stencil state and culling are taken, not kept. */
        public Builder withPrimitiveTopology(PrimitiveTopology topology) {
            Objects.requireNonNull(topology);
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            this.colorTargetState = Optional.of(state);
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            Objects.requireNonNull(state);
            return this;
        }

        public Builder withCull(boolean cull) {
            return this;
        }

        /** Copies everything into an immutable pipeline; a location is required. */
        public RenderPipeline build() { return new RenderPipeline(this); }
    }
}
