/*
 * Checks the mod's Sodium support with the Sodium the loader lists under the id sodium. It covers
 * detection and the info screen text, the injected methods in Sodium's classes, face-culled
 * terrain draws, the pipeline and bind layout used when support is active, and the version rule of
 * the mixin plugin. Several tests change global state (the loader's mod map, SodiumCompat's
 * private active flag, Sodium's culling option, System.err) and put it back at once or in finally
 * blocks, so later tests see the installed Sodium again.
 */
package cz.gartadex.notlighting.sodium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;

import cz.gartadex.notlighting.TestGame;
import cz.gartadex.notlighting.compat.SodiumCompat;
import cz.gartadex.notlighting.compat.SodiumMixinPlugin;
import cz.gartadex.notlighting.render.ShaderTextures;
import cz.gartadex.notlighting.render.ShadowRenderer;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Function;
import java.util.stream.Stream;

import net.caffeinemc.mods.sodium.client.gui.SodiumOptions;
import net.caffeinemc.mods.sodium.client.render.chunk.DefaultChunkRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.tasks.ChunkBuilderMeshingTask;
import net.caffeinemc.mods.sodium.client.render.chunk.lists.SortedRenderLists;
import net.caffeinemc.mods.sodium.client.render.chunk.shader.ChunkShaderPipelines;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.caffeinemc.mods.sodium.client.render.chunk.translucent_sorting.TranslucentGeometryCollector;
import net.caffeinemc.mods.sodium.client.util.FogParameters;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.SemanticVersion;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;

import org.junit.jupiter.api.Test;

/** Jobs 23 and 24, with the stand-in Sodium installed. */
class SodiumTest {
    /**
     * Taken once at class load, so withSodium can borrow its root paths and files and put it back
     * afterwards.
     */
    private static final ModContainer REAL = FabricLoaderImpl.INSTANCE.mods.get("sodium");

    /** Job 23: the stand-in's shaders hash to no known value, so support is inactive and the info panel says so. */
    @Test
    void unknownSodiumIsInactive() {
        Minecraft game = TestGame.reset();
        assertEquals("inactive (unknown Sodium version)", SodiumCompat.describe());
        game.keyboardHandler.press(10);
        game.tick();
        // After the key press and one tick, some widget tooltip on the current screen must name
        // the unknown version.
        assertTrue(game.gui.screen().children().stream().map(AbstractWidget::getTooltip).filter(Objects::nonNull)
            .anyMatch(t -> t.message().getString().contains("Sodium: unknown version")));
    }

    /** Job 24: Sodium draws its culled batches through the mod's injections; the shadow map leaves its terrain out. */
    @Test
    void sodiumDrawsTerrainThroughTheModsInjections() {
        TestGame.reset();
        for (Class<?> c : List.of(DefaultChunkRenderer.class, ChunkShaderPipelines.class, ChunkBuilderMeshingTask.class,
                TranslucentGeometryCollector.class)) {
            // Each listed Sodium class must hold a declared method whose name contains
            // notlighting$, the prefix the mod's injected members carry.
            assertTrue(Arrays.stream(c.getDeclaredMethods()).anyMatch(m -> m.getName().contains("notlighting$")), c::getName);
        }
        TestGame.frames(2);
        long culled = opaqueVertices();
        // Turning face culling off must raise the vertex count. The option is set back before the
        // assertion, so a failure does not leave it off for later tests.
        SodiumOptions.options().performance.useBlockFaceCulling = false;
        TestGame.frames(1);
        long all = opaqueVertices();
        SodiumOptions.options().performance.useBlockFaceCulling = true;
        assertTrue(culled > 0 && culled < all, culled + " of " + all);
        assertFalse(sodiumDraws("NotLighting shadow map").findAny().isPresent());
        // Sodium's terrain never appears in the shadow map, and ShadowRenderer reports that the
        // map does not hold all blocks.
        assertFalse(ShadowRenderer.mapHoldsAllBlocks());
    }

    private static Stream<RenderPass.Draw> sodiumDraws(String pass) {
        // A draw counts as Sodium's when its detail is a Range whose vertex buffer label starts
        // with Sodium.
        return TestGame.pass(pass).draws().stream()
            .filter(d -> d.detail() instanceof RenderPass.Range r && r.vertexBuffer().label().startsWith("Sodium"));
    }

    private static long opaqueVertices() {
        return sodiumDraws("Opaque").mapToLong(RenderPass.Draw::vertexCount).sum();
    }

    /** Job 24, active branch: Sodium's terrain pipeline, its own pass and its translucent meshes go through the mod. */
    @Test
    void activeSodiumUsesTheModsShaderGlobalsAndTags() throws Exception {
        Minecraft game = TestGame.reset();
        TestGame.frames(1);
        // Only the real Sodium's shader files hash to the known value, so this test alone sets the
        // detection result to active, and restores it afterwards.
        Field active = SodiumCompat.class.getDeclaredField("active");
        active.setAccessible(true);
        Object detected = active.get(null);
        // Set to true only inside the try, and the finally restores the detected value even if an
        // assertion fails.
        active.set(null, true);
        try {
            RenderPipeline pipeline = ChunkShaderPipelines.createPipeline(TerrainRenderPass.SOLID);
            assertEquals(SodiumCompat.TERRAIN_SHADER, pipeline.getVertexShader());
            assertEquals(SodiumCompat.TERRAIN_SHADER, pipeline.getFragmentShader());
            // Exactly one bind group layout: Sodium's chunk layout extended by withGlobals.
            assertEquals(List.of(SodiumCompat.withGlobals(ChunkShaderPipelines.CHUNK_LAYOUT)), pipeline.getBindGroupLayouts());
            // A pass of Sodium's own, which the game has bound nothing in.
            try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> "Sodium",
                    game.gameRenderer.mainRenderTarget().getColorTextureView(), Optional.empty())) {
                GpuBuffer matrices = RenderSystem.getDevice().createBuffer(() -> "Matrices", GpuBuffer.USAGE_UNIFORM, 128);
                // Rendering empty render lists with most arguments null must still bind Globals
                // and every shader-texture uniform on this fresh pass.
                new DefaultChunkRenderer().render(null, SortedRenderLists.of(List.of()), TerrainRenderPass.SOLID, null,
                    FogParameters.current(), false, pass, null, matrices.slice(), null, null);
                assertTrue(pass.uniforms().containsKey("Globals"));
                for (BindGroupLayout.UniformDescription texture : ShaderTextures.LAYOUT.uniforms()) {
                    assertTrue(pass.uniforms().containsKey(texture.name()), texture::name);
                }
            }
            // The water surface at (8, 63, -3), in section (0, 3, -1).
            IntArrayList vertices = new IntArrayList();
            // Section (0, 3, -1) spans x 0..15 and z -16..-1, so the water at z -3 sits at local z
            // 13 (-3 - (-16)), and x 8 stays 8.
            new ChunkBuilderMeshingTask(game.level, 0, 3, -1).execute().appendTo(TerrainRenderPass.TRANSLUCENT, vertices);
            Set<Integer> alphas = new HashSet<>();
            // Each vertex is seven ints: x float at +0, z float at +2 and a colour at +3 whose top
            // byte is alpha. Only vertices on the corners of that water face, x 8..9 and z 13..14,
            // are kept.
            for (int i = 0; i < vertices.size(); i += 7) {
                float x = Float.intBitsToFloat(vertices.getInt(i)), z = Float.intBitsToFloat(vertices.getInt(i + 2));
                if (x >= 8 && x <= 9 && z >= 13 && z <= 14) alphas.add(vertices.getInt(i + 3) >>> 24);
            }
            assertEquals(Set.of(249), alphas);
        } finally {
            active.set(null, detected);
        }
    }

    /** Rule: the Sodium mixin config applies from 0.9.0 up to, not including, any 0.10.0 build. */
    @Test
    void mixinsApplyForSodium09Only() throws Exception {
        // 0.10.0-alpha.1 sorts below 0.10.0 in semantic versioning yet must still be refused, so
        // the rule is not a plain "below 0.10.0" check.
        Map<String, Boolean> applies = Map.of("0.9.0", true, "0.8.9", false, "0.10.0", false,
            "0.10.0-alpha.1", false);
        for (Map.Entry<String, Boolean> version : applies.entrySet()) {
            SodiumMixinPlugin plugin = new SodiumMixinPlugin();
            // onLoad runs while withSodium holds that version, but shouldApplyMixin is asked after
            // the real entry is back. So the plugin must keep its answer from onLoad, and each
            // version needs a new plugin.
            withSodium(version.getKey(), REAL::findPath, () -> {
                plugin.onLoad("cz.gartadex.notlighting.mixin.sodium");
                return null;
            });
            assertEquals(version.getValue(), plugin.shouldApplyMixin("", ""), version.getKey());
        }
    }

    /** Rule: a Sodium lacking one of the hashed shader files is inactive, and the log names the file. */
    @Test
    void detectionWithAMissingFileIsInactive() throws Exception {
        Method detect = SodiumCompat.class.getDeclaredMethod("detect");
        detect.setAccessible(true);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            // Only files ending in fog.glsl are missing. detect is a private static method,
            // invoked through reflection with no target.
            assertEquals(false, withSodium("0.9.1", f -> f.endsWith("fog.glsl") ? Optional.empty() : REAL.findPath(f),
                () -> detect.invoke(null)));
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("Sodium 0.9.1 has no include/fog.glsl"), log::toString);
    }

    /** Rule: withGlobals adds Globals and the shader-texture layout after the layout's own uniforms, once. */
    @Test
    void withGlobalsAddsOnce() {
        // The expected order is the chunk layout's own uniforms, then Globals as a uniform buffer,
        // then the shader-texture layout.
        BindGroupLayout layout = SodiumCompat.withGlobals(ChunkShaderPipelines.CHUNK_LAYOUT);
        List<BindGroupLayout.UniformDescription> expected = new ArrayList<>(ChunkShaderPipelines.CHUNK_LAYOUT.uniforms());
        expected.add(new BindGroupLayout.UniformDescription("Globals", UniformType.UNIFORM_BUFFER));
        expected.addAll(ShaderTextures.LAYOUT.uniforms());
        assertEquals(expected, layout.uniforms());
        // A layout that already holds Globals comes back as the same object, so applying
        // withGlobals twice adds nothing.
        assertSame(layout, SodiumCompat.withGlobals(layout));
    }

    /** Runs the call while the loader holds a Sodium of that version whose files come from the given lookup. */
    private static Object withSodium(String version, Function<String, Optional<Path>> files, Callable<?> call) throws Exception {
        Version parsed = SemanticVersion.parse(version);
        ModMetadata metadata = new ModMetadata() {
            @Override public String getId() { return "sodium"; }
            @Override public Version getVersion() { return parsed; }
        };
        // The loader's sodium entry is swapped for one that reports the given version and resolves
        // files through the lookup, while keeping the real root paths.
        FabricLoaderImpl.INSTANCE.mods.put("sodium", new ModContainer() {
            @Override public ModMetadata getMetadata() { return metadata; }
            @Override public List<Path> getRootPaths() { return REAL.getRootPaths(); }
            @Override public Optional<Path> findPath(String file) { return files.apply(file); }
        });
        try {
            // Returns whatever the call returns and lets its exception through. The finally puts
            // the real Sodium back either way.
            return call.call();
        } finally {
            FabricLoaderImpl.INSTANCE.mods.put("sodium", REAL);
        }
    }
}
