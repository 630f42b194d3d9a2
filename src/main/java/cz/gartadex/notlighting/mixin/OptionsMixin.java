/*
 * Runs at the start of Options.load. It copies keyMappings into a list, appends each
 * NotLightingClient mapping not yet present, and swaps in a new array only if something was
 * appended.
 */
package cz.gartadex.notlighting.mixin;

import cz.gartadex.notlighting.NotLightingClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Registers the mod's keybinds by appending any missing ones to the options' key mappings
 * before {@link Options#load()} reads them.
 */
@Mixin(value = Options.class)
public abstract class OptionsMixin {

    /**
     * Mutable lifts the final modifier so the injected method can replace the array with a longer
     * one.
     */
    @Shadow
    @Final
    @Mutable
    public KeyMapping[] keyMappings;

    @Inject(method = "load", at = @At("HEAD"))
    private void notlighting$addKeyMappings(CallbackInfo callbackInfo) {
        List<KeyMapping> mappings = new ArrayList<>(Arrays.asList(this.keyMappings));
        boolean added = false;
        for (KeyMapping mapping : NotLightingClient.keyMappings()) {
            // The contains check keeps a mapping already present, for example from an earlier load
            // call, from being appended a second time.
            if (!mappings.contains(mapping)) {
                mappings.add(mapping);
                added = true;
            }
        }
        // When nothing was appended, the original array object is kept as it is.
        if (added) {
            this.keyMappings = mappings.toArray(new KeyMapping[0]);
        }
    }
}
