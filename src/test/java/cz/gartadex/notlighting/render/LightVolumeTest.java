/*
 * Checks the coloured light volume. Each test resets the shared TestGame world, steps frames until
 * LightVolume is ready and reads the volume texture bound to the Sky pass. It places world blocks
 * in that texture by the origin held in the global settings uniform.
 */
package cz.gartadex.notlighting.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.RenderPass;

import cz.gartadex.notlighting.TestGame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

import org.junit.jupiter.api.Test;

/** Job 14: the coloured light volume around the player. */
class LightVolumeTest {

    private static Block block(String name, Properties properties) {
        return BuiltInRegistries.BLOCK.register(Identifier.fromNamespaceAndPath("nltest", name), new Block(properties));
    }

    private static ByteBuffer atlas() throws InterruptedException {
        TestGame.frames(1);
        // Up to 200 tries, each a 10 ms sleep and one frame. The loop never fails by itself, so a
        // volume still not ready shows only in the checks that follow.
        for (int i = 0; i < 200 && !LightVolume.ready(); i++) {
            Thread.sleep(10);
            TestGame.frames(1);
        }
        assertEquals(1.0f, RenderSystem.getGlobalSettingsUniform().contents().getFloat(460));
        RenderPass.BoundTexture bound = (RenderPass.BoundTexture) TestGame.pass("Sky").uniforms().get("NLLightVolume");
        // Read big-endian so getInt gives the texel's bytes in memory order: red in the top byte
        // and alpha in the low byte, as the shifts in the tests expect.
        return bound.view().texture().mip(0).order(ByteOrder.BIG_ENDIAN);
    }

    /** RGBA of the cell at a world block, placed by the origin in the frame block. */
    private static int cell(ByteBuffer atlas, int x, int y, int z) {
        ByteBuffer frame = RenderSystem.getGlobalSettingsUniform().contents();
        int layer = y - frame.getInt(468);
        // Each layer above the origin's y is a 64 by 64 tile, eight tiles to a 512-texel row.
        // Example: y 10 above the origin and x 5, z 3 past it gives row 64 + 3 = 67 and column 2 *
        // 64 + 5 = 133, so the byte offset is (67 * 512 + 133) * 4 = 137748. The x and z offsets
        // must stay within 0..63 or the index lands in a neighbouring tile.
        return atlas.getInt((((layer / 8) * 64 + z - frame.getInt(472)) * 512 + (layer % 8) * 64 + x - frame.getInt(464)) * 4);
    }

    /** Job 14: warm at the torch, nothing far away, blue at the soul lantern. */
    @Test
    void colouredLightAroundThePlayer() throws InterruptedException {
        TestGame.reset();
        ByteBuffer atlas = atlas();
        int torch = cell(atlas, 0, 64, 4);
        assertTrue((torch >>> 24) > (torch >> 16 & 0xFF) && (torch >> 16 & 0xFF) > (torch >> 8 & 0xFF), Integer.toHexString(torch));
        assertEquals(0, cell(atlas, -30, 70, -30));
        int soul = cell(atlas, -12, 64, 12);
        assertTrue((soul >> 8 & 0xFF) > (soul >>> 24), Integer.toHexString(soul));
    }

    /** Flood: one level per block through air, a level per dampening step, none into full dampening. */
    @Test
    void floodFallsOffAndIsDampened() throws InterruptedException {
        Minecraft game = TestGame.reset();
        game.level.setBlock(new BlockPos(0, 65, 4), block("dampener", Properties.of().lightBlock(4)).defaultBlockState());
        ByteBuffer atlas = atlas();
        // Alpha holds the level scaled from 0..240 to 0..255 by integer division, so 224 gives
        // 238. Each block through air takes 16 off, while the step up into the dampening block
        // takes 64.
        assertEquals(224 * 255 / 240, cell(atlas, 0, 64, 4) & 0xFF);
        assertEquals(208 * 255 / 240, cell(atlas, 1, 64, 4) & 0xFF);
        assertEquals(192 * 255 / 240, cell(atlas, 2, 64, 4) & 0xFF);
        assertEquals(160 * 255 / 240, cell(atlas, 0, 65, 4) & 0xFF);
        assertEquals(0, cell(atlas, 0, 63, 4));
    }

    /** LightColors: the first matching name wins (soul before lantern, lamp before redstone, firefly before fire). */
    @Test
    void lightColorsByNameInOrder() {
        Minecraft game = TestGame.reset();
        int[] colors = {0x5ACDFF, 0xFFA04B, 0xFFC882, 0xFF2D1E, 0xDCFF78};
        Block[] blocks = {Blocks.SOUL_LANTERN, Blocks.LANTERN, block("redstone_lamp", Properties.of()),
            block("redstone_torch", Properties.of()), block("firefly_bush", Properties.of())};
        // Each id holds two keywords (soul and lantern, redstone and lamp or torch, fire inside
        // firefly), so each expected colour shows which name is matched first.
        for (int i = 0; i < blocks.length; i++) {
            assertEquals(colors[i], LightColors.of(blocks[i].defaultBlockState(), game.level, new BlockPos(0, 0, 0)));
        }
    }
}
