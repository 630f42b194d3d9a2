// Stand-in for Minecraft's renderer: the named uniforms a pipeline expects, in order.
package com.mojang.renderpearl.api.pipeline;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public record BindGroupLayout(List<UniformDescription> uniforms) {

    /** Copies the list; a name may appear only once. */
    public BindGroupLayout {
        uniforms = List.copyOf(uniforms);
        Set<String> names = new HashSet<>();
        for (UniformDescription uniform : uniforms) {
            if (!names.add(uniform.name())) throw new IllegalArgumentException("uniform " + uniform.name() + " twice");
        }
    }

    public static Builder builder() { return new Builder(); }
    public record UniformDescription(String name, UniformType type) {}

    public static class Builder {
        private final List<UniformDescription> uniforms = new ArrayList<>();

        public Builder withUniform(String name, UniformType type) {
            uniforms.add(new UniformDescription(name, type));
            return this;
        }

        public BindGroupLayout build() { return new BindGroupLayout(uniforms); }
    }
}
