package cz.gartadex.notlighting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import cz.gartadex.notlighting.screen.NotLightingScreen;

import java.nio.file.Files;
import java.util.Arrays;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;

/** Jobs 3 and 4: the mod's key mappings in the options, handled every tick. */
class KeysTest {

    /** Job 4: the toggle key flips, saves and announces the master switch; two presses in a tick cancel out. */
    @Test
    void toggleKeyFlipsSavesAndAnnounces() throws Exception {
        Minecraft game = TestGame.reset();
        game.keyboardHandler.press(64);
        game.tick();
        assertFalse(NotLightingClient.config().enabled);
        assertTrue(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("notlighting.json"))
            .contains("\"enabled\": false"));
        assertEquals("NotLighting: off", game.gui.overlayMessage().getString());
        game.keyboardHandler.press(64);
        game.tick();
        assertEquals("NotLighting: on", game.gui.overlayMessage().getString());
        game.keyboardHandler.press(64);
        game.keyboardHandler.press(64);
        game.tick();
        assertTrue(NotLightingClient.config().enabled);
    }

    /** Job 4: the menu key opens the settings screen only while no screen is shown. */
    @Test
    void menuKeyOpensScreenOnlyWhenNoneShown() {
        Minecraft game = TestGame.reset();
        game.keyboardHandler.press(10);
        game.tick();
        Screen opened = game.gui.screen();
        assertInstanceOf(NotLightingScreen.class, opened);
        game.keyboardHandler.press(10);
        game.tick();
        assertSame(opened, game.gui.screen());
    }

    /** Job 3: the mappings join the options once, also on a second load, and a saved binding survives a restart. */
    @Test
    void keysJoinOptionsAndKeepSavedBinding() {
        Minecraft game = TestGame.reset();
        game.options.load();
        for (KeyMapping key : NotLightingClient.keyMappings()) {
            assertEquals(1, Arrays.stream(game.options.keyMappings).filter(key::equals).count());
        }
        KeyMapping toggle = NotLightingClient.keyMappings()[0];
        toggle.setKey(InputConstants.Type.KEYBOARD.getOrCreate(75));
        game.options.save();
        toggle.setKey(toggle.getDefaultKey());
        new Options(game, game.gameDirectory).load();
        game.keyboardHandler.press(75);
        game.tick();
        toggle.setKey(toggle.getDefaultKey());
        game.options.save();
        KeyMapping.resetMapping();
        assertFalse(NotLightingClient.config().enabled);
    }
}
