// Stand-in for Minecraft: a typed key, such as a dimension's.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier registry, Identifier location) {
    public static <T> ResourceKey<T> create(String registry, Identifier location) {
        return new ResourceKey<>(Identifier.withDefaultNamespace(registry), location);
    }
}
