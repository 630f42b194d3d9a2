/*
 * Loads the settings and registers the toggle and menu keys when the client starts, then handles
 * those keys on each tick. config() and keyMappings() build their value on the first call and
 * return that same instance afterwards, so every caller shares one config object and one key
 * array.
 */
package cz.gartadex.notlighting;

import com.mojang.blaze3d.platform.InputConstants;

import cz.gartadex.notlighting.compat.SodiumCompat;
import cz.gartadex.notlighting.screen.NotLightingScreen;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotLightingClient implements ClientModInitializer {

    public static final String MOD_ID = "notlighting";
    public static final Logger LOGGER = LoggerFactory.getLogger("NotLighting");

    public static final Identifier POST_EFFECT = Identifier.fromNamespaceAndPath(MOD_ID, "main");

    private static NotLightingConfig config = new NotLightingConfig();
    private static boolean configLoaded;
    private static KeyMapping[] keys;

    /**
     * Lazy: the file is read only on the first call, and later calls return that same object, so a
     * change made through it is seen by every caller.
     */
    public static NotLightingConfig config() {
        if (!configLoaded) {
            configLoaded = true;
            config = NotLightingConfig.load();
        }
        return config;
    }

    public static synchronized KeyMapping[] keyMappings() {
        if (keys == null) {
            KeyMapping.Category category = KeyMapping.Category.register(
                Identifier.fromNamespaceAndPath(MOD_ID, "main"));
            // Index 0 is the toggle key and index 1 the menu key, and onTick relies on that order.
            keys = new KeyMapping[] {
                new KeyMapping("key.notlighting.toggle", InputConstants.Type.KEYBOARD,
                    64, category),
                new KeyMapping("key.notlighting.menu", InputConstants.Type.KEYBOARD,
                    10, category)
            };
        }
        return keys;
    }

    @Override
    public void onInitializeClient() {
        config();
        keyMappings();
        LOGGER.info("NotLighting ready (enabled: {}, Sodium support: {})",
            config.enabled, SodiumCompat.describe());
    }

    public static void onTick(Minecraft client) {
        KeyMapping[] keys = keyMappings();
        // Drains every click queued since the last tick, so two presses in one tick flip the
        // switch twice and leave it where it was, saving each time.
        while (keys[0].consumeClick()) {
            NotLightingConfig c = config();
            c.enabled = !c.enabled;
            c.save();
            if (client.player != null) {
                client.player.sendOverlayMessage(Component.translatable(
                    c.enabled ? "notlighting.toggle.on" : "notlighting.toggle.off"));
            }
        }
        while (keys[1].consumeClick()) {
            if (client.gui.screen() == null) {
                client.gui.setScreen(new NotLightingScreen(null));
            }
        }
    }
}
