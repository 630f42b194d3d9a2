// Stand-in for Minecraft: something that offers resource packs to a pack repository.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

public interface RepositorySource {
    void loadPacks(Consumer<Pack> output);
}
