/*
 * Switches the Sodium mixins on or off as a group, depending on whether the installed Sodium
 * version is in the supported range. The decision is made once in onLoad, and every
 * shouldApplyMixin call returns it unchanged. Without Sodium, or with a version outside the range,
 * no mixin under this plugin is applied.
 */
package cz.gartadex.notlighting.compat;

import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.SemanticVersion;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class SodiumMixinPlugin implements IMixinConfigPlugin {

    /**
     * Stays false until onLoad runs.
     */
    private boolean apply;

    @Override
    public void onLoad(String mixinPackage) {
        apply = FabricLoader.getInstance().getModContainer("sodium")
            .map(SodiumMixinPlugin::supported)
            .orElse(false);
    }

    /** Sodium from 0.9.0 up to, but not including, any 0.10.0 build. */
    private static boolean supported(ModContainer sodium) {
        Version version = sodium.getMetadata().getVersion();
        try {
            // If either bound fails to parse, the range check gives false.
            return version.compareTo(SemanticVersion.parse("0.9.0")) >= 0
                && version.compareTo(SemanticVersion.parse("0.10.0-")) < 0;
        } catch (VersionParsingException e) {
            return false;
        }
    }

    /**
     * Null keeps the default refmap setting.
     */
    @Override public String getRefMapperConfig() {
        return null;
    }

    @Override public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return apply;
    }

    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    /**
     * Null adds no mixins beyond those listed in the mixin config.
     */
    @Override public List<String> getMixins() {
        return null;
    }

    @Override public void preApply(String targetClassName, ClassNode targetClass,
                                   String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override public void postApply(String targetClassName, ClassNode targetClass,
                                    String mixinClassName, IMixinInfo mixinInfo) {
    }
}
