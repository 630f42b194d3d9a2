// Stand-in for Minecraft: the vanilla resource pack, served from the game's own jar or folder.
package net.minecraft.client.resources;

import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackCompatibility;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.world.flag.FeatureFlagSet;

public class ClientPackSource implements RepositorySource {
    private static Path root;

    @Override
    public void loadPacks(Consumer<Pack> output) {
        // The pack's title and description are fixed literal English here, while Minecraft builds
        // the vanilla pack's name and description from translation keys, so they follow the chosen
        // language.
        output.accept(new Pack(
            new PackLocationInfo("vanilla", Component.literal("Default"), PackSource.BUILT_IN, Optional.empty()),
            new PathPackResources.PathResourcesSupplier(root()),
            new Pack.Metadata(Component.literal("The default look"), PackCompatibility.COMPATIBLE, FeatureFlagSet.of(), List.of()),
            new PackSelectionConfig(true, Pack.Position.BOTTOM, true)));
    }

    /** The folder or jar this class was loaded from. */
    private static synchronized Path root() {
        if (root == null) {
            try {
                Path location = Path.of(ClientPackSource.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                if (Files.isDirectory(location)) {
                    root = location;
                } else {
                    FileSystem jar = FileSystems.newFileSystem(location, Map.of());
                    root = jar.getPath("/");
                }
            } catch (URISyntaxException | java.io.IOException e) {
                throw new IllegalStateException("Cannot find the game's resources", e);
            }
        }
        return root;
    }
}
