/*
 * Drives the settings screen through the shared test game. Helpers open it with the menu key at a
 * chosen GUI height, find widgets by label prefix, click them and capture every string the screen
 * would draw. The tests check the texts, the short and tall layouts, greying of dependent options,
 * saving, the Defaults and Done buttons, and opening from Mod Menu. Window size and config carry
 * between tests, so each test starts from TestGame.reset and the window is resized back
 * afterwards.
 */
package cz.gartadex.notlighting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.terraformersmc.modmenu.gui.ModsScreen;

import cz.gartadex.notlighting.screen.NotLightingScreen;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 5 and 6: the settings screen, opened by the menu key or by Mod Menu. */
class ScreenTest {
    private static final Gson GSON = new Gson();
    private Minecraft game;

    /**
     * The game object is shared by every test in the JVM, so a resized window would otherwise leak
     * into the next test.
     */
    @AfterEach
    void restoreWindow() {
        game.resizeDisplay(854, 480);
    }

    private void open(int guiHeight) {
        game = TestGame.reset();
        // The window is twice the wanted GUI height, so at a GUI scale of 2 the screen is 427
        // units wide, matching drawn's 427 by 360 image.
        game.resizeDisplay(854, guiHeight * 2);
        game.keyboardHandler.press(10);
        // Key 10 is the key the screen names as its opener; the tick handles the press and opens
        // the screen.
        game.tick();
    }

    private AbstractWidget widget(String label) {
        // Takes the first child whose text starts with the label and throws if none does, so a
        // prefix shared by two widgets picks whichever comes first.
        return game.gui.screen().children().stream()
            .filter(w -> w.getMessage().getString().startsWith(label)).findFirst().orElseThrow();
    }

    private void click(String label) {
        AbstractWidget w = widget(label);
        game.mouseHandler.click(w.getX() + 2, w.getY() + 2);
    }

    private List<String> drawn(int mouseX, int mouseY) {
        List<String> texts = new ArrayList<>();
        BufferedImage image = new BufferedImage(427, 360, BufferedImage.TYPE_INT_ARGB);
        game.gui.screen().extractRenderStateWithTooltipAndSubtitles(new GuiGraphicsExtractor(image) {
            @Override
            public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
                texts.add(text.getString());
            }
        }, mouseX, mouseY, 0);
        return texts;
    }

    /** Job 5: on a tall GUI the menu key's screen shows every part, all of it English. */
    @Test
    void tallScreenShowsEveryPartInEnglish() {
        open(360);
        // A pointer at (-1, -1) is off every widget, so no hover tooltip is drawn, and tooltip
        // texts are added from the widgets instead.
        List<String> texts = drawn(-1, -1);
        texts.addAll(game.gui.screen().children().stream().map(AbstractWidget::getTooltip).filter(Objects::nonNull)
            .map(t -> t.message().getString()).toList());
        assertTrue(texts.containsAll(List.of("NotLighting", "NotLighting: Enabled", "\u2600 Lighting", "\u2248 Water",
            "\u2726 Sky", "\u273F Nature", "\u25C6 Image", "\u25C7 Info", "PBR: no maps found",
            "Key 10 opens this screen, @ turns the effects on and off", "Shadow quality: Medium",
            "Wave strength: 100%", "Colour grading: On", "Defaults", "Done")), texts::toString);
        assertEquals(2, texts.stream().filter(t -> t.startsWith("Renderer: ") || t.startsWith("Sodium: ")).count());
        assertTrue(texts.stream().noneMatch(t -> t.contains("notlighting.") || t.contains("key.")), texts::toString);
    }

    /** Layout: a short GUI is compact, info lines in the master tooltip even after a click; a tall one resets it. */
    @Test
    void layoutAndInfoFollowGuiHeight() {
        open(240);
        // At GUI height 240 the compact layout puts the master toggle at 24 and the first section
        // at 64.
        assertEquals(24, widget("NotLighting").getY());
        assertEquals(64, widget("Lighting").getY());
        click("NotLighting");
        // Point (214, 30) is over the master toggle, whose top is at 24, so its tooltip is
        // captured, and after the click that tooltip still holds the info lines.
        List<String> texts = drawn(214, 30);
        assertTrue(texts.contains("Sodium: not installed") && texts.contains("PBR: no maps found"), texts::toString);
        assertFalse(texts.contains("\u25C7 Info"));
        // Height 720 gives GUI height 360 and rebuilds into the tall layout, where the master
        // tooltip is back to its plain description.
        game.resizeDisplay(854, 720);
        assertEquals(38, widget("NotLighting").getY());
        assertEquals(80, widget("Lighting").getY());
        assertEquals("Turns every NotLighting effect on or off at once.",
            widget("NotLighting").getTooltip().message().getString());
    }

    /** Greying: Lighting off greys its three dependants and Water off greys Reflections, live and after a rebuild. */
    @Test
    void dependantsGreyLiveAndAfterRebuild() throws Exception {
        open(240);
        click("Lighting");
        click("Water");
        // The clicks are saved at once, because the written config file already holds the water
        // setting.
        assertTrue(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("notlighting.json"))
            .contains("\"water\": false"));
        // Pass 0 checks the live screen, then the resize rebuilds it and pass 1 checks that the
        // greying survives the rebuild.
        for (int pass = 0; pass < 2; pass++) {
            for (String label : List.of("Shadows", "Shadow quality", "Coloured light", "Reflections")) {
                assertFalse(widget(label).active, label);
            }
            assertTrue(widget("Glow").active && widget("Puddles").active);
            game.resizeDisplay(854, 720);
        }
        click("Lighting");
        assertTrue(widget("Shadows").active && widget("Shadow quality").active && widget("Coloured light").active);
        // Reflections stays greyed because Water is still off, so it follows Water and not
        // Lighting.
        assertFalse(widget("Reflections").active);
    }

    /** Quality steps 1 → 2 → 0 → 1; a slider move stores its strength snapped to 0.05. */
    @Test
    void qualityCyclesAndSliderSnaps() {
        open(240);
        // From the default quality of 1 each click steps to 2, then wraps to 0, then back to 1.
        for (int quality : new int[] {2, 0, 1}) {
            click("Shadow quality");
            assertEquals(quality, NotLightingClient.config().shadowQuality);
        }
        AbstractWidget slider = widget("Wave strength");
        game.mouseHandler.drag(slider.getX() + 64, slider.getY() + 5);
        assertEquals(1.05F, NotLightingClient.config().waveStrength);
        // Loading from the file gives the same value, so the slider move was saved as well as
        // stored.
        assertEquals(1.05F, NotLightingConfig.load().waveStrength);
    }

    /** Defaults resets every field, saves and rebuilds; Done saves and closes to no screen. */
    @Test
    void defaultsThenDone() throws Exception {
        open(240);
        click("Lighting");
        NotLightingConfig config = NotLightingClient.config();
        for (Field field : NotLightingConfig.class.getFields()) {
            Class<?> type = field.getType();
            // Sets every public field away from its default: booleans false, ints 2, and any other
            // field 0.5F, which relies on the rest being floats.
            field.set(config, type == boolean.class ? (Object) false : type == int.class ? (Object) 2 : (Object) 0.5F);
        }
        click("Defaults");
        String defaults = GSON.toJson(new NotLightingConfig());
        assertEquals(defaults, GSON.toJson(config));
        assertEquals(defaults, GSON.toJson(NotLightingConfig.load()));
        assertTrue(widget("Shadows").active);
        assertEquals("Lighting: On", widget("Lighting").getMessage().getString());
        // Changed after Defaults without a save, so the false read back below shows that Done
        // saved.
        config.glow = false;
        click("Done");
        assertNull(game.gui.screen());
        assertFalse(NotLightingConfig.load().glow);
    }

    /** Job 6: Mod Menu's factory gives the settings screen, whose Done returns to Mod Menu's screen. */
    @Test
    void modMenuOpensScreenOverItsOwn() {
        game = TestGame.reset();
        ModsScreen mods = new ModsScreen();
        game.gui.setScreen(mods);
        click("Configure");
        assertInstanceOf(NotLightingScreen.class, game.gui.screen());
        click("Done");
        // Done returns to the very screen Mod Menu had open, not a new one.
        assertSame(mods, game.gui.screen());
    }
}
