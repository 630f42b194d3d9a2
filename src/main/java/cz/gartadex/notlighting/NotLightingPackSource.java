/*
 * Offers the mod's own root path as a built-in resource pack so that its shader and effect assets
 * are loaded. findRoot picks the first root path of the mod's container that holds an assets
 * directory. loadPacks wraps that path in one pack, or logs an error and offers nothing when no
 * such path exists.
 */
package cz.gartadex.notlighting;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackCompatibility;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.world.flag.FeatureFlagSet;

public final class NotLightingPackSource implements RepositorySource {

    public static boolean isNeeded() {
        return true;
    }

    @Override
    public void loadPacks(Consumer<Pack> output) {
        Path root = findRoot();
        if (root == null) {
            NotLightingClient.LOGGER.error("NotLighting: could not find the mod's assets, effects will be missing");
            return;
        }

        PackLocationInfo location = new PackLocationInfo("notlighting_shaders",
            Component.literal("NotLighting"), PackSource.BUILT_IN, Optional.empty());
        Pack.Metadata metadata = new Pack.Metadata(
            Component.literal("NotLighting shaders and effects"),
            PackCompatibility.COMPATIBLE, FeatureFlagSet.of(), List.of());

        // The selection config marks the pack as required, placed at the top and fixed there, so
        // it cannot be turned off or moved below other packs.
        output.accept(new Pack(location,
            new PathPackResources.PathResourcesSupplier(root),
            metadata,
            new PackSelectionConfig(true, Pack.Position.TOP, true)));
    }

    private static Path findRoot() {
        Optional<ModContainer> mod = FabricLoader.getInstance().getModContainer(NotLightingClient.MOD_ID);
        // A null result here or below makes loadPacks skip the pack.
        if (mod.isEmpty()) {
            return null;
        }

        for (Path path : mod.get().getRootPaths()) {
            if (Files.isDirectory(path.resolve("assets"))) {
                return path;
            }
        }
        return null;
    }
}
