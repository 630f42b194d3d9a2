/*
 * Checks two things the mod changes in the running game. First, which shaders and bind group
 * layouts the built render pipelines carry. Second, whether the Sky pass draws the End flash under
 * each mix of the master switch and the End sky setting.
 */
package cz.gartadex.notlighting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import cz.gartadex.notlighting.render.ShaderTextures;

import java.util.List;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** Jobs 8 and 9: the pipelines the game builds, and the End flash. */
class PipelineSkyTest {

    /** Job 8: end_sky on the mod's shader with the fog layout; world pipelines get the mod's layout, others not. */
    @Test
    void pipelinesGetShaderAndLayouts() {
        // The pipelines are read from the booted game, so it has to be started before any of them
        // is inspected.
        TestGame.start();
        Identifier sky = Identifier.fromNamespaceAndPath("notlighting", "end/sky");
        assertEquals(sky, RenderPipelines.END_SKY.getVertexShader());
        assertEquals(sky, RenderPipelines.END_SKY.getFragmentShader());
        assertTrue(RenderPipelines.END_SKY.getBindGroupLayouts().contains(BindGroupLayouts.FOG));
        for (RenderPipeline p : List.of(RenderPipelines.SOLID_TERRAIN, RenderPipelines.ENTITY_SOLID,
                RenderPipelines.ITEM_ENTITY_TRANSLUCENT, RenderPipelines.BLOCK)) {
            assertTrue(p.getBindGroupLayouts().contains(ShaderTextures.LAYOUT), p.toString());
        }
        // A pipeline built here under the mod's own namespace must stay without the texture
        // layout, like both sky pipelines.
        for (RenderPipeline p : List.of(RenderPipelines.END_SKY, RenderPipelines.SKY, RenderPipeline.builder()
                .withLocation(Identifier.fromNamespaceAndPath("notlighting", "pipeline/terrain"))
                .withVertexShader(Identifier.fromNamespaceAndPath("notlighting", "core/terrain")).build())) {
            assertFalse(p.getBindGroupLayouts().contains(ShaderTextures.LAYOUT), p.toString());
        }
    }

    /** Job 9: the End flash draws only while the mod or its End sky is off. */
    @Test
    void endFlashSuppressedWhileEndSkyOn() {
        NotLightingConfig config = NotLightingClient.config();
        // Each row is enabled, End sky, and whether the flash should be drawn; only the row with
        // both on hides it.
        boolean[][] cases = {{true, true, false}, {true, false, true}, {false, true, true}};
        for (boolean[] c : cases) {
            // Resetting per row starts a fresh End world, so a flash from an earlier row cannot
            // carry into this one; the 0.5 given here is what the draw detail reports.
            TestGame.reset(Level.END).level.setEndFlash(0.5F, 10, 20);
            config.enabled = c[0];
            config.endSky = c[1];
            TestGame.frames(1);
            assertEquals(c[2], TestGame.pass("Sky").draws().stream().anyMatch(d -> d.detail().equals("end flash 0.5")));
        }
    }
}
