package cz.gartadex.notlighting.mixin;

import cz.gartadex.notlighting.NotLightingPackSource;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.RepositorySource;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Offers the mod's built-in pack in the client's pack repository.
 */
@Mixin(PackRepository.class)
public abstract class PackRepositoryMixin {

    @Shadow
    @Mutable
    @Final
    private Set<RepositorySource> sources;

    @Inject(method = "<init>", at = @At("TAIL"))
    private void notlighting$addPackSource(RepositorySource[] repositorySources, CallbackInfo callbackInfo) {
        if (NotLightingPackSource.isNeeded()) {
            // The game's sources are an immutable copy; a mutable one in the same order replaces it.
            this.sources = new LinkedHashSet<>(this.sources);
            this.sources.add(new NotLightingPackSource());
        }
    }
}
