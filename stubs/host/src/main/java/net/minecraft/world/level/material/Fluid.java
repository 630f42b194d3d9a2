// Stand-in for Minecraft: a kind of fluid with its tags.
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.TagKey;

public class Fluid {
    private final String name;
    private final Set<TagKey<Fluid>> tags;

    public Fluid(String name, Set<TagKey<Fluid>> tags) {
        this.name = name;
        this.tags = tags;
    }

    public boolean is(TagKey<Fluid> tag) {
        return tags.contains(tag);
    }

    @Override
    public String toString() {
        return name;
    }
}
