// Stand-in for Minecraft: the files of one open resource pack, under assets/<namespace>/<path>.
package net.minecraft.server.packs;

import java.io.InputStream;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.IoSupplier;

public interface PackResources extends AutoCloseable {
    /** Opens assets/<namespace>/<path>, or null when the pack lacks it. */
    IoSupplier<InputStream> getResource(Identifier location);

    Set<String> getNamespaces();

    /** Every file below assets/<namespace>/<directory>, recursively, as "<namespace>:<directory>/<file>". */
    void listResources(String namespace, String directory, BiConsumer<Identifier, IoSupplier<InputStream>> output);

    String packId();

    @Override
    void close();
}
