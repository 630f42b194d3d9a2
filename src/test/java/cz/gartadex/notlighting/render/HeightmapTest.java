package cz.gartadex.notlighting.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.renderpearl.api.commands.RenderPass;

import cz.gartadex.notlighting.TestGame;

import java.nio.ByteOrder;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/** Job 13: the height map around the camera. */
class HeightmapTest {

    private static int texel(int x, int z) {
        RenderPass.BoundTexture bound = (RenderPass.BoundTexture) TestGame.pass("Sky").uniforms().get("NLHeightmap");
        return bound.view().texture().mip(0).order(ByteOrder.BIG_ENDIAN).getInt(((z & 255) * 512 + (x & 255)) * 4);
    }

    /** Job 13: filled in 8 frames; a column's top in eighths above min Y, the pond's water; lowestTop. */
    @Test
    void fillsAroundTheCamera() {
        TestGame.reset();
        TestGame.frames(7);
        assertFalse(HeightmapTexture.ready());
        TestGame.frames(1);
        assertTrue(HeightmapTexture.ready());
        assertEquals(128 * 8 << 16 | 1 << 8, texel(0, 0));
        assertEquals(126 * 8 << 16 | (2 + 15) << 8, texel(9, -2));
        assertEquals(62, HeightmapTexture.lowestTop(0, -6, 11, 0));
        assertEquals(Integer.MIN_VALUE, HeightmapTexture.lowestTop(40, 0, 50, 0));
    }

    /** Window wrap and teleport restart: short moves keep the map, a jump rescans a window that wraps by world & 255. */
    @Test
    void followsTheCamera() {
        Minecraft game = TestGame.reset();
        TestGame.frames(8);
        assertEquals(128 * 8 << 16 | 1 << 8, texel(-40, 0));
        game.player.moveTo(40.5, 65, 0.5);
        TestGame.frames(1);
        assertTrue(HeightmapTexture.ready());
        game.player.moveTo(120.5, 65, 0.5);
        TestGame.frames(1);
        assertFalse(HeightmapTexture.ready());
        assertEquals(Integer.MIN_VALUE, HeightmapTexture.lowestTop(0, -6, 11, 0));
        TestGame.frames(7);
        assertTrue(HeightmapTexture.ready());
        assertEquals(62, HeightmapTexture.lowestTop(0, -6, 11, 0));
        assertEquals(0, texel(-40, 0));
        assertEquals(126 * 8 << 16 | (2 + 15) << 8, texel(9, -2));
    }
}
