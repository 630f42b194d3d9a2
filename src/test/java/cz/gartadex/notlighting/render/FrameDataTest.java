/*
 * Checks the per-frame block the mod appends to the game's GlobalSettings uniform buffer by
 * running frames and reading values at fixed byte offsets. It also checks that every pass binds
 * the mod's textures. Between frames the test moves the player, sets time, rain or biome, or
 * switches to the End, and the block must follow.
 */
package cz.gartadex.notlighting.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.RenderPass;

import cz.gartadex.notlighting.NotLightingClient;
import cz.gartadex.notlighting.NotLightingConfig;
import cz.gartadex.notlighting.TestGame;

import java.nio.ByteBuffer;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;

import org.junit.jupiter.api.Test;

/** Jobs 11 and 12: the per-frame block in the GlobalSettings buffer, shader textures on every pass. */
class FrameDataTest {

    /**
     * The buffer's capacity must be exactly OFFSET plus SIZE, so the mod's block fills the tail of
     * the buffer.
     */
    private static ByteBuffer block() {
        ByteBuffer bytes = RenderSystem.getGlobalSettingsUniform().contents();
        assertEquals(FrameData.OFFSET + FrameData.SIZE, bytes.capacity());
        return bytes;
    }

    /** Job 11: sun, flags, dimension and fluid at noon; under water; midnight rain; the End. */
    @Test
    void frameBlockFollowsTheWorld() {
        Minecraft game = TestGame.reset();
        TestGame.frames(2);
        ByteBuffer b = block();
        assertEquals(0, b.getFloat(48), 0.01);
        assertEquals(1, b.getFloat(52), 0.01);
        // At noon in the overworld on dry land the flags match those computed from the config, and
        // the ints at 132 and 136 are 0.
        assertEquals(FrameData.flags(NotLightingClient.config()), b.getInt(128));
        assertEquals(0, b.getInt(132));
        assertEquals(0, b.getInt(136));

        // This spot is under water, so the int at 136 turns 1.
        game.player.moveTo(9.5, 61, -2.5);
        TestGame.frames(1);
        assertEquals(1, block().getInt(136));

        game.level.setDayTime(18000);
        game.level.setRainLevel(1);
        TestGame.frames(1);
        b = block();
        // At time 18000 with full rain, the float at 68 exceeds 0.9 and the one at 92 is positive.
        assertTrue(b.getFloat(68) > 0.9, "moon up");
        assertTrue(b.getFloat(92) > 0, "rain amount");

        TestGame.reset(Level.END);
        TestGame.frames(1);
        // The End gives 2 at 132.
        assertEquals(2, block().getInt(132));
    }

    /** Job 12: every pass of a frame has the mod's textures and pass buffer bound. */
    @Test
    void everyPassBindsShaderTextures() {
        TestGame.reset();
        TestGame.frames(2);
        assertTrue(TestGame.passes().size() > 3);
        for (RenderPass pass : TestGame.passes()) {
            assertTrue(pass.uniforms().keySet().containsAll(Set.of("NLPrevColor", "NLHeightmap", "NLLightVolume",
                "NLShadowMap", "NLPass", "NLPbrAtlas")), pass.label() + " " + pass.uniforms().keySet());
        }
    }

    /** Eases: a stalled frame moves wetness 5% up in rain and 0.75% down when dry, aurora 12.5% in the cold night. */
    @Test
    void wetnessAndAuroraEase() throws InterruptedException {
        Minecraft game = TestGame.reset();
        TestGame.frames(1);
        float aurora = block().getFloat(144);
        float wetness = block().getFloat(148);
        game.level.setRainLevel(1);
        // Sleeping 300 ms stalls the next frame; the expected wetness is one 5% step toward 1, so
        // from 0.2 it becomes 0.2 + 0.8 * 0.05 = 0.24.
        Thread.sleep(300);
        TestGame.frames(1);
        assertEquals(wetness + (1 - wetness) * 0.05f, block().getFloat(148), 1e-4);
        wetness = block().getFloat(148);
        game.level.setRainLevel(0);
        game.level.setDayTime(18000);
        game.level.getChunk(0, 0).setBiome(Holder.direct(Biomes.SNOWY_PLAINS));
        Thread.sleep(300);
        TestGame.frames(1);
        // When dry, wetness falls by 0.75% of itself, so 0.24 becomes 0.24 * 0.9925 = 0.2382;
        // aurora moves 12.5% of the way toward 637/729 in a snowy biome at night.
        assertEquals(wetness * (1 - 0.0075f), block().getFloat(148), 1e-4);
        assertEquals(aurora + (637 / 729f - aurora) * 0.125f, block().getFloat(144), 1e-3);
    }

    /** Flags: lighting off also drops shadows and coloured light; disabled, the frame's flags are 0. */
    @Test
    void flagsFollowSettings() {
        TestGame.reset();
        NotLightingConfig config = NotLightingClient.config();
        int all = FrameData.flags(config);
        assertEquals(FrameData.FLAG_ENABLED | FrameData.FLAG_SHADOWS | FrameData.FLAG_COLORED_LIGHT,
            all & (FrameData.FLAG_ENABLED | FrameData.FLAG_SHADOWS | FrameData.FLAG_COLORED_LIGHT));
        config.lighting = false;
        // Turning lighting off clears the lighting, shadow and coloured light bits and leaves
        // every other bit as it was.
        assertEquals(all & ~(FrameData.FLAG_LIGHTING | FrameData.FLAG_SHADOWS | FrameData.FLAG_COLORED_LIGHT),
            FrameData.flags(config));
        config.enabled = false;
        TestGame.frames(1);
        // With the mod disabled, the value written to the buffer is 0 even though the other
        // settings still hold.
        assertEquals(0, block().getInt(128));
    }
}
