// Stand-in for Minecraft: looks resources up across the loaded packs, the highest pack winning.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;

public interface ResourceManager {
    Optional<Resource> getResource(Identifier location);

    /** Every pack's copy of the resource, lowest pack first. */
    List<Resource> getResourceStack(Identifier location);

    Map<Identifier, Resource> listResources(String directory, Predicate<Identifier> filter);

    Set<String> getNamespaces();

    Stream<PackResources> listPacks();
}
