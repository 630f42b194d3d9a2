/*
 * Checks the shadow map pass, shadows of entities outside the view, blob shadows and the reach
 * tests ShadowRenderer uses to pick what goes into the map. The tests run in a fixed order because
 * the last one breaks the map and leaves shadows off for good, a state that TestGame.reset does
 * not clear. Each test resets the game and inspects what its passes drew through the draws helper.
 */
package cz.gartadex.notlighting.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.renderpearl.api.commands.RenderPass;

import cz.gartadex.notlighting.NotLightingClient;
import cz.gartadex.notlighting.NotLightingConfig;
import cz.gartadex.notlighting.TestGame;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.DemoWorld;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 15-17: the shadow map, shadows of unseen entities, blob shadows; the reach rules; the failure latch (last). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ShadowTest {

    private static final String MAP = "NotLighting shadow map";

    /**
     * Collects the detail text of each draw in the named pass that contains text. As a set, draws
     * with equal text count once, so the size checks below count distinct details, not draw calls.
     */
    private static Set<String> draws(String pass, String text) {
        return TestGame.pass(pass).draws().stream().map(d -> String.valueOf(d.detail()))
            .filter(d -> d.contains(text)).collect(Collectors.toSet());
    }

    /** Job 15: sections in reach, solid features and translucent models drawn from the sun or moon, sized by quality. */
    @Test
    @Order(1)
    void drawsTheMapFromTheLight() {
        Minecraft game = TestGame.reset();
        NotLightingConfig config = NotLightingClient.config();
        DemoWorld.spawn(game.level, "slime", 1.0F, 1.0F, 0.5, 64, 4.5);
        config.shadows = false;
        TestGame.frames(10);
        // With shadows off for ten frames the map pass never appears at all.
        assertFalse(TestGame.passLabels().contains(MAP));
        // Copied while shadows are off, to check below that drawing the map leaves the camera's
        // visible-section list unchanged.
        List<?> visible = List.copyOf(game.levelRenderer.visibleSections());
        config.shadows = true;
        TestGame.frames(1);
        assertEquals(2048, TestGame.pass(MAP).colorTarget().texture().getWidth(0));
        // Expected map contents: every section with a solid mesh that sectionReachesMap accepts,
        // in section coordinates (render origin >> 4, so x 32 gives 2 and x -16 gives -1). The "
        // SOLID" suffix matches how section draws are labelled.
        Set<String> sections = game.levelRenderer.viewArea().sections().stream()
            .filter(s -> s.getMesh(ChunkSectionLayer.SOLID) != null && ShadowRenderer.sectionReachesMap(
                s.getRenderOrigin().getX() >> 4, s.getRenderOrigin().getY() >> 4, s.getRenderOrigin().getZ() >> 4))
            .map(s -> s + " SOLID").collect(Collectors.toSet());
        assertEquals(sections, draws(MAP, " SOLID"));
        // The map covers more sections than the camera's opaque pass, so it must draw more of
        // them.
        assertTrue(sections.size() > draws("Opaque", " SOLID").size());
        assertEquals(visible, game.levelRenderer.visibleSections());
        assertTrue(draws(MAP, "solid models: pig").size() == 1 && draws(MAP, "translucent models: slime").size() == 1);
        config.shadowQuality = 0;
        TestGame.frames(1);
        // Map width follows shadowQuality: 2048 at the start, 1024 at quality 0 and 4096 at
        // quality 2.
        assertEquals(1024, TestGame.pass(MAP).colorTarget().texture().getWidth(0));
        config.shadowQuality = 2;
        TestGame.frames(1);
        assertEquals(4096, TestGame.pass(MAP).colorTarget().texture().getWidth(0));
        // At day time 18000 the map is still drawn.
        game.level.setDayTime(18000);
        TestGame.frames(1);
        assertTrue(TestGame.passLabels().contains(MAP));
    }

    /** Job 16: unseen entities in range go into the map at shifted orders, never into the world pass; at most 48. */
    @Test
    @Order(2)
    void unseenEntitiesCastShadows() {
        Minecraft game = TestGame.reset();
        DemoWorld.spawn(game.level, "husk", 0.6F, 1.95F, 0.5, 64, -100.5);
        TestGame.frames(2);
        assertEquals(1, draws(MAP, "solid models: zombie").size());
        // The husk is drawn with the zombie model, so its shadow shows as a zombie in the map and
        // nowhere in the Opaque pass.
        assertEquals(Set.of(), draws(MAP, "husk"));
        assertEquals(Set.of(), draws("Opaque", "zombie"));
        // Shadow-only submits sit at orders from 0x00FF0000 up and are gone from the world's
        // storage after the frame.
        assertTrue(game.levelRenderer.submitNodeStorage().getSubmitsPerOrder().keySet().stream().allMatch(o -> o < 0x00FF0000));
        for (int i = 0; i < 60; i++) {
            DemoWorld.spawn(game.level, "cow", 0.9F, 1.4F, 0.5, 64, -20.5 - i);
        }
        TestGame.frames(1);
        // With 60 more cows, the map's solid-model draws exceed the opaque pass's by exactly 48,
        // the cap on unseen entities.
        assertEquals(48, draws(MAP, "solid models").size() - draws("Opaque", "solid models").size());
        assertEquals(1, draws(MAP, "solid models: player").size());

        SubmitNodeStorage storage = new SubmitNodeStorage();
        ShadowOnlySubmits shifted = new ShadowOnlySubmits();
        shifted.setTarget(storage);
        // ShadowOnlySubmits adds 0x01000000 to each order. So 5 becomes 0x01000005 and -65536
        // becomes 0x00FF0000, while the storage's own 0x00FEFFFF stays below that line.
        shifted.order(5);
        shifted.order(-65536);
        storage.order(0x00FEFFFF);
        assertEquals(Set.of(0x00FEFFFF, 0x01000005, 0x00FF0000), storage.getSubmitsPerOrder().keySet());
        // removeFrom drops every order from 0x00FF0000 up, leaving only the storage's own entry.
        ShadowOnlySubmits.removeFrom(storage);
        assertEquals(Set.of(0x00FEFFFF), storage.getSubmitsPerOrder().keySet());
    }

    /** Job 17: no blob shadows while the map is on, blob shadows again with shadows off. */
    @Test
    @Order(3)
    void blobShadowsGiveWay() {
        TestGame.reset();
        TestGame.frames(1);
        assertEquals(Set.of(), draws("Translucent", "shadows:"));
        NotLightingClient.config().shadows = false;
        // Two frames after turning shadows off, blob shadows for the pig are back in the
        // Translucent pass.
        TestGame.frames(2);
        assertFalse(draws("Translucent", "shadows: pig").isEmpty());
    }

    /** Reach rules: sectionReachesMap (ring, height-map floor, light box), regionMayReachMap padding, boxInRange. */
    @Test
    @Order(4)
    void reachRules() {
        TestGame.reset();
        TestGame.frames(10);
        // With the first float triple (0, 1, 0) at camera y 64: section y 3 passes and y 2 fails,
        // x 6 passes and x 7 fails. A padded region from x 7 still passes. boxInRange accepts x
        // 200 and -236 but not 221, and rejects z -237.
        ShadowRenderer.prepareFrame(true, 0.0F, 1.0F, 0.0F, new Vec3(0.0, 64.0, 0.0), 1);
        assertTrue(ShadowRenderer.sectionReachesMap(0, 3, 0));
        assertFalse(ShadowRenderer.sectionReachesMap(0, 2, 0));
        assertTrue(ShadowRenderer.sectionReachesMap(6, 4, 0));
        assertFalse(ShadowRenderer.sectionReachesMap(0, 4, -8));
        assertFalse(ShadowRenderer.sectionReachesMap(7, 4, 0));
        assertTrue(ShadowRenderer.regionMayReachMap(7, 4, 0, 1, 1, 1));
        assertFalse(ShadowRenderer.regionMayReachMap(9, 4, 0, 2, 2, 2));
        assertTrue(ShadowRenderer.boxInRange(200, -8, 16, 16) && ShadowRenderer.boxInRange(-236, 0, 16, 16));
        assertFalse(ShadowRenderer.boxInRange(221, 0, 16, 16) || ShadowRenderer.boxInRange(0, -237, 16, 1));
        // With (1, 0.1, 0) the reach stretches along x: section x 9 now passes, x 18 still fails.
        ShadowRenderer.prepareFrame(true, 1.0F, 0.1F, 0.0F, new Vec3(0.0, 64.0, 0.0), 1);
        assertTrue(ShadowRenderer.sectionReachesMap(9, 4, 0));
        assertFalse(ShadowRenderer.sectionReachesMap(18, 4, 0));
    }

    /** Failure path: a throw while the map is drawn logs once, turns shadows off for good, and the frame goes on. */
    @Test
    @Order(5)
    void failedMapFallsBackForGood() {
        TestGame.reset();
        TestGame.frames(1);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            // Closing the debug colour target makes the next map draw throw. The frame must still
            // run Opaque, Translucent and the reflection history pass.
            ShadowRenderer.debugColor().close();
            TestGame.frames(1);
            assertTrue(TestGame.passLabels().containsAll(List.of("Opaque", "Translucent", "NotLighting reflection history")));
            TestGame.reset();
            TestGame.frames(2);
        } finally {
            System.setErr(err);
        }
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // exact count of the message, even at the end of the log. It must appear once although
        // frames ran again after a reset.
        assertEquals(1, log.toString().split("drawing the shadow map failed", -1).length - 1);
        assertFalse(TestGame.passLabels().contains(MAP));
        assertFalse(draws("Translucent", "shadows: pig").isEmpty());
    }
}
