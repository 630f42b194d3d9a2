// Stand-in for Minecraft: a resource pack the repository can select and open.
package net.minecraft.server.packs.repository;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.world.flag.FeatureFlagSet;

public class Pack {
    private final PackLocationInfo location;
    private final ResourcesSupplier resources;
    private final Metadata metadata;
    private final PackSelectionConfig selectionConfig;

    public Pack(PackLocationInfo location, ResourcesSupplier resources, Metadata metadata, PackSelectionConfig selectionConfig) {
        this.location = location;
        this.resources = resources;
        this.metadata = metadata;
        this.selectionConfig = selectionConfig;
    }

    public String getId() { return location.id(); }
    public PackLocationInfo location() { return location; }
    public Metadata metadata() { return metadata; }
    public PackSelectionConfig selectionConfig() { return selectionConfig; }
    public boolean isRequired() { return selectionConfig.required(); }
    public boolean isFixedPosition() { return selectionConfig.fixedPosition(); }
    public Position getDefaultPosition() { return selectionConfig.defaultPosition(); }
    public Component getTitle() { return location.title(); }
    public PackResources open() { return resources.openPrimary(location); }

    @Override
    public String toString() { return "Pack[" + getId() + "]"; }

    public enum Position {
        TOP, BOTTOM;

        /**
         * Inserts the pack at this end of a lowest-first list; a pack that isn't fixed goes inside
         * the fixed packs already held at that end.
         */
        public void insert(List<Pack> packs, Pack pack) {
            // Minecraft's insert also takes a flag that flips which end is used, and it returns
            // the index it inserted at. This one always uses its own end and returns nothing.
            if (this == TOP) {
                int index = packs.size();
                while (!pack.isFixedPosition() && index > 0 && packs.get(index - 1).isFixedPosition()
                        && packs.get(index - 1).getDefaultPosition() == TOP) index--;
                packs.add(index, pack);
            } else {
                int index = 0;
                while (!pack.isFixedPosition() && index < packs.size() && packs.get(index).isFixedPosition()
                        && packs.get(index).getDefaultPosition() == BOTTOM) index++;
                packs.add(index, pack);
            }
        }
    }

    public record Metadata(Component description, PackCompatibility compatibility, FeatureFlagSet requestedFeatures,
                           List<String> overlays) { }

    public interface ResourcesSupplier {
        PackResources openPrimary(PackLocationInfo location);
    }
}
