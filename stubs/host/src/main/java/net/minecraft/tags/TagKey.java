// Stand-in for Minecraft: the name of a tag of blocks or fluids.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

public record TagKey<T>(String registry, Identifier location) {
    public static <T> TagKey<T> create(String registry, String path) {
        return new TagKey<>(registry, Identifier.withDefaultNamespace(path));
    }
}
