// Stand-in for Fabric Loader: one discovered mod.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

public interface ModContainer {
    ModMetadata getMetadata();

    List<Path> getRootPaths();

    /** The file at this path inside the mod's roots, if it exists. */
    Optional<Path> findPath(String file);
}
