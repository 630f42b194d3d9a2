/*
 * Runs the shared test game frame by frame and inspects the recorded passes and their bound
 * uniforms. It checks the reflection history, the volumetric clouds, the post chain and the End
 * boss fog. Each test toggles config fields or moves the player between frames, then checks which
 * passes appear and the float values read from their buffers.
 */
package cz.gartadex.notlighting.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.RenderPass;

import cz.gartadex.notlighting.NotLightingClient;
import cz.gartadex.notlighting.NotLightingConfig;
import cz.gartadex.notlighting.TestGame;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** Jobs 18, 19, 21, 22: reflections, volumetric clouds, the post effect and the End's boss fog. */
class EffectsTest {

    private static final String HISTORY = "NotLighting reflection history";
    private static final String CLOUDS = "NotLighting clouds";

    private static float read(String pass, String uniform, int offset) {
        return ((GpuBuffer) TestGame.pass(pass).uniforms().get(uniform)).contents().getFloat(offset);
    }

    private static String prevColor(String pass) {
        return ((RenderPass.BoundTexture) TestGame.pass(pass).uniforms().get("NLPrevColor")).view().texture().label();
    }

    /** Job 18 and history validity: captured each frame, usable from the next within 24 blocks, scene copy before the water. */
    @Test
    void reflectionHistory() {
        Minecraft game = TestGame.reset();
        NotLightingConfig config = NotLightingClient.config();
        config.reflections = false;
        TestGame.frames(2);
        assertFalse(TestGame.passLabels().contains(HISTORY));
        assertEquals(0.0F, read("Opaque", "Globals", 444));
        config.reflections = true;
        TestGame.frames(1);
        List<String> labels = TestGame.passLabels();
        // The first frame after turning reflections on still reads 0, since no history was
        // captured before it; the next frame reads 1.
        assertEquals(0.0F, read("Opaque", "Globals", 444));
        // The history copy is the last pass of the frame, so it holds the finished image for the
        // next frame.
        assertEquals(HISTORY, labels.get(labels.size() - 1));
        assertTrue(labels.indexOf("Opaque") < labels.indexOf("NotLighting opaque scene")
            && labels.indexOf("NotLighting opaque scene") < labels.indexOf("Translucent"));
        assertEquals(HISTORY, prevColor("Opaque"));
        // Opaque samples last frame's history, while Translucent samples the scene copy made
        // between the opaque and translucent passes.
        assertEquals("NotLighting opaque scene", prevColor("Translucent"));
        TestGame.frames(1);
        assertEquals(1.0F, read("Opaque", "Globals", 444));
        game.player.moveTo(25.5, 65, 0.5);
        TestGame.frames(1);
        // After the jump to (25.5, 65, 0.5) the history is not used for one frame.
        assertEquals(0.0F, read("Opaque", "Globals", 444));
        TestGame.frames(1);
        game.player.moveTo(41.5, 65, 17.5);
        TestGame.frames(1);
        // From (25.5, 65, 0.5) to (41.5, 65, 17.5) is sqrt(16² + 17²), about 23.3 blocks, within
        // 24, so the history stays usable.
        assertEquals(1.0F, read("Opaque", "Globals", 444));
        config.water = false;
        TestGame.frames(1);
        assertFalse(TestGame.passLabels().contains("NotLighting opaque scene"));
    }

    /** Job 19, cloud history drop on a jump and wind unwrap: marched and composited in place of the game's clouds. */
    @Test
    void volumetricClouds() throws InterruptedException {
        Minecraft game = TestGame.reset();
        // The clouds pass may be missing for the first frames, so this waits up to 300 frames, 20
        // ms apart, for it to show up.
        for (int i = 0; i < 300 && !TestGame.passLabels().contains(CLOUDS); i++) {
            TestGame.frames(1);
            Thread.sleep(20);
        }
        int vanilla = game.levelRenderer.cloudPasses();
        TestGame.frames(1);
        assertTrue(TestGame.passLabels().containsAll(List.of(CLOUDS, "NotLighting clouds composite")));
        assertEquals(vanilla, game.levelRenderer.cloudPasses());
        assertEquals(1.0F, read(CLOUDS, "NLCloudFrame", 76));
        game.player.moveTo(70.5, 65, 0.5);
        TestGame.frames(1);
        // A jump to (70.5, 65, 0.5) makes the value at 76 drop to 0 for one frame, and it reads 1
        // again on the next.
        assertEquals(0.0F, read(CLOUDS, "NLCloudFrame", 76));
        TestGame.frames(1);
        assertEquals(1.0F, read(CLOUDS, "NLCloudFrame", 76));
        // Ticks the level up to a fixed game time, then checks the value at 84 over three frames
        // in a row.
        while (game.level.getGameTime() < 68263) {
            game.level.tick();
        }
        TestGame.frames(1);
        for (int i = 0; i < 3; i++) {
            TestGame.frames(1);
            assertEquals(0.03F, read(CLOUDS, "NLCloudFrame", 84), 1.0e-3F);
        }
        NotLightingClient.config().clouds = false;
        TestGame.frames(1);
        assertTrue(TestGame.passLabels().contains("Clouds") && !TestGame.passLabels().contains(CLOUDS));
        NotLightingClient.config().clouds = true;
        // Cloud status OFF hides the mod's clouds too; restoring FANCY after the frame leaves the
        // already recorded passes unchanged.
        game.options.cloudStatus().set(CloudStatus.OFF);
        TestGame.frames(1);
        game.options.cloudStatus().set(CloudStatus.FANCY);
        assertFalse(TestGame.passLabels().contains(CLOUDS));
    }

    /** CloudNoise periodicity: the noises repeat over their period, the shape atlas cells carry wrapped borders. */
    @Test
    void cloudNoiseTiles() {
        for (float x = 0.3F; x < 8.0F; x += 1.7F) {
            // The argument equal to the shift is the period: moving a coordinate by 8 or 16 with
            // period 8, or by 4 with period 4, must give the same value within 1e-4.
            assertEquals(CloudNoise.perlin2(x, 2.6F, 8, 11), CloudNoise.perlin2(x + 8, 2.6F - 8, 8, 11), 1.0e-4F);
            assertEquals(CloudNoise.worley2(x, 2.6F, 8, 23), CloudNoise.worley2(x - 8, 2.6F + 16, 8, 23), 1.0e-4F);
            assertEquals(CloudNoise.perlin3(x, 1.2F, 3.5F, 4, 101), CloudNoise.perlin3(x - 4, 5.2F, 7.5F, 4, 101), 1.0e-4F);
            assertEquals(CloudNoise.worley3(x, 1.2F, 3.5F, 4, 131), CloudNoise.worley3(x + 4, 1.2F, -0.5F, 4, 131), 1.0e-4F);
        }
        ByteBuffer atlas = ByteBuffer.allocate(CloudNoise.SHAPE_ATLAS_WIDTH * CloudNoise.SHAPE_ATLAS_HEIGHT * 4);
        CloudNoise.shape(atlas);
        // The cell is five across and one down; each pixel is four bytes, so the byte index is
        // (row * width + column) * 4.
        int ox = 5 * CloudNoise.SLICE;
        int oy = CloudNoise.SLICE;
        for (int i = 0; i < CloudNoise.SLICE; i++) {
            // In each row, column 0 must equal column 32, and row 33 must equal row 1, which is
            // what the wrapped border means here.
            assertEquals(atlas.getInt(((oy + i) * CloudNoise.SHAPE_ATLAS_WIDTH + ox) * 4),
                atlas.getInt(((oy + i) * CloudNoise.SHAPE_ATLAS_WIDTH + ox + 32) * 4));
            assertEquals(atlas.getInt(((oy + 33) * CloudNoise.SHAPE_ATLAS_WIDTH + ox + i) * 4),
                atlas.getInt(((oy + 1) * CloudNoise.SHAPE_ATLAS_WIDTH + ox + i) * 4));
        }
    }

    /** Job 21: the post chain runs while any of bloom, god rays and grading is on, never with the mod off. */
    @Test
    void postEffect() {
        TestGame.reset();
        NotLightingConfig config = NotLightingClient.config();
        // Bit 1 is bloom, bit 2 god rays and bit 4 grading; mask 0 turns all three off and expects
        // no post chain, and each single bit expects it.
        for (int mask : new int[] {0, 1, 2, 4}) {
            config.bloom = (mask & 1) != 0;
            config.godRays = (mask & 2) != 0;
            config.colorGrading = (mask & 4) != 0;
            TestGame.frames(1);
            assertEquals(mask != 0, TestGame.passLabels().contains("Post chain notlighting:main"));
        }
        config.enabled = false;
        TestGame.frames(1);
        assertFalse(TestGame.passLabels().contains("Post chain notlighting:main"));
    }

    /** Job 22: no boss fog in a dragon fight while the mod and End sky are on; the fog with either off. */
    @Test
    void endSkyThroughBossFog() {
        Minecraft game = TestGame.reset(Level.END);
        NotLightingConfig config = NotLightingClient.config();
        // Adds a boss bar so the frame counts as a dragon fight; the finally block removes it so
        // later tests in the shared game do not see it.
        game.gui.hud.getBossOverlay().add(UUID.randomUUID(), Component.literal("Ender Dragon"), true);
        try {
            TestGame.frames(1);
            assertFalse(game.levelRenderer.fogRenderer().bossFogApplied());
            config.endSky = false;
            TestGame.frames(1);
            assertTrue(game.levelRenderer.fogRenderer().bossFogApplied());
            config.endSky = true;
            config.enabled = false;
            TestGame.frames(1);
            assertTrue(game.levelRenderer.fogRenderer().bossFogApplied());
        } finally {
            game.gui.hud.getBossOverlay().reset();
        }
    }
}
