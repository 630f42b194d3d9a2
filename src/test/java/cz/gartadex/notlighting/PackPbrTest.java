/*
 * Builds a temporary resource pack with normal and specular maps for stone and glass and a corrupt
 * dirt normal map, and adds it to the pack repository's sources through reflection. The tests then
 * check the mod's built-in pack and the PBR atlas built from the block atlas layout. Each test
 * starts from default config and a fresh reload; settle waits for the PBR build, and checkAtlas
 * recomputes every texel the bound atlas should hold. The pack source is removed and resources
 * reloaded after all tests.
 */
package cz.gartadex.notlighting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.GpuTexture;

import cz.gartadex.notlighting.render.PbrTextures;
import cz.gartadex.notlighting.screen.NotLightingScreen;

import java.awt.image.BufferedImage;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.SpriteLoader;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackCompatibility;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.world.flag.FeatureFlagSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 7 and 20: the built-in pack, and the PBR atlas read from a pack made here. */
class PackPbrTest {
    /**
     * For each block, the colour of its _n map and then its _s map; index 0 fills the atlas's
     * upper half in checkAtlas and index 1 its lower half.
     */
    private static final Map<String, int[]> MAPS = Map.of("stone", new int[] {0x80C04020, 0xFF102030},
        "glass", new int[] {0xFF2080F0, 0x40506070});
    private static Path dir;
    private static RepositorySource source;
    private static Minecraft game;

    @BeforeAll
    static void addPack() throws Exception {
        game = TestGame.reset();
        dir = Files.createTempDirectory("pbr");
        Files.createDirectories(dir.resolve("assets/minecraft/textures/block"));
        for (var map : MAPS.entrySet()) {
            png(map.getKey() + "_n", 16, map.getValue()[0]);
            png(map.getKey() + "_s", 16, map.getValue()[1]);
        }
        // Not a PNG, so the build must skip dirt and still count only stone and glass.
        Files.writeString(dir.resolve("assets/minecraft/textures/block/dirt_n.png"), "not a png");
        source = out -> out.accept(new Pack(new PackLocationInfo("test_pbr", Component.literal("t"), PackSource.WORLD,
            Optional.empty()), new PathPackResources.PathResourcesSupplier(dir), new Pack.Metadata(Component.literal("t"),
            PackCompatibility.COMPATIBLE, FeatureFlagSet.of(), List.of()), new PackSelectionConfig(true, Pack.Position.TOP, false)));
        // Added before any test, so the first reload in reload() already includes the pack.
        sources().add(source);
    }

    @BeforeEach
    void reload() {
        // Reset before reloading, so a test that turned pbr off does not leave it off for the next
        // one.
        NotLightingClient.config().resetToDefaults();
        game.reloadResourcePacks();
    }

    @AfterAll
    static void removePack() throws Exception {
        sources().remove(source);
        game.reloadResourcePacks();
    }

    @SuppressWarnings("unchecked")
    private static Set<RepositorySource> sources() throws Exception {
        // Reads the live set, which PackRepositoryMixin swaps for a mutable LinkedHashSet when the
        // built-in pack is needed; that is why add and remove work on it.
        var field = PackRepository.class.getDeclaredField("sources");
        field.setAccessible(true);
        return (Set<RepositorySource>) field.get(game.getResourcePackRepository());
    }

    private static void png(String name, int size, int argb) throws Exception {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < size * size; i++) image.setRGB(i % size, i / size, argb);
        ImageIO.write(image, "png", dir.resolve("assets/minecraft/textures/block/" + name + ".png").toFile());
    }

    private static void settle() throws InterruptedException {
        // Polls up to 300 frames with a 10 ms sleep each and stops as soon as count is nonzero.
        for (int i = 0; i < 300 && PbrTextures.count() == 0; i++) {
            TestGame.frames(1);
            Thread.sleep(10);
        }
        TestGame.frames(1);
        assertEquals(2, PbrTextures.count());
    }

    private static GpuTexture bound() {
        // Reads the texture bound under the PBR atlas uniform in the first pass TestGame recorded.
        return ((RenderPass.BoundTexture) TestGame.passes().get(0).uniforms().get(PbrTextures.ATLAS_UNIFORM)).view().texture();
    }

    private static void checkAtlas() {
        SpriteLoader.Preparations blocks = ((TextureAtlas) game.getTextureManager().getTexture(TextureAtlas.LOCATION_BLOCKS)).layout();
        GpuTexture atlas = bound();
        assertEquals(blocks.mipLevel() + 1, atlas.getMipLevels());
        for (int m = 0; m <= blocks.mipLevel(); m++) {
            int w = blocks.width() >> m, h = blocks.height() >> m;
            assertEquals(w, atlas.getWidth(m));
            // Twice the block atlas height at each level: the normal maps fill the upper half and
            // the specular maps the lower.
            assertEquals(2 * h, atlas.getHeight(m));
            IntBuffer texels = atlas.mip(m).asIntBuffer();
            for (int y = 0; y < 2 * h; y++) {
                for (int x = 0; x < w; x++) {
                    int half = y < h ? 0 : 1;
                    // Expected value for any texel no sprite covers, dirt included, because its
                    // map failed to load.
                    int want = half == 0 ? 0xFFFF8080 : 0;
                    for (var map : MAPS.entrySet()) {
                        TextureAtlasSprite s = blocks.regions().get(Identifier.withDefaultNamespace("block/" + map.getKey()));
                        // Sprite bounds are shifted right by m, like the atlas size, and y is
                        // taken relative to its half.
                        if (x >= s.getX() >> m && x < (s.getX() + s.contents().width()) >> m
                                && y - half * h >= s.getY() >> m && y - half * h < (s.getY() + s.contents().height()) >> m) {
                            int argb = map.getValue()[half];
                            // Rotating left by a byte and then reversing the bytes turns
                            // 0xFF102030 into 0x102030FF and then 0xFF302010, the value the texel
                            // must read as.
                            want = Integer.reverseBytes(argb << 8 | argb >>> 24);
                        }
                    }
                    assertEquals(want, texels.get(y * w + x), "mip " + m + " at " + x + "," + y);
                }
            }
        }
    }

    /** Job 7: "notlighting_shaders" is offered required and fixed on top, from the mod's root, with its language. */
    @Test
    void builtInPackOnTop() {
        Pack pack = game.getResourcePackRepository().getPack("notlighting_shaders");
        assertTrue(pack.isRequired() && pack.isFixedPosition());
        List<Pack> selected = List.copyOf(game.getResourcePackRepository().getSelectedPacks());
        // Checks the last entry of the selected list, so the built-in pack must sit above every
        // other selected pack, including the test pack.
        assertEquals(pack, selected.get(selected.size() - 1));
        assertEquals("notlighting_shaders", game.getResourceManager()
            .getResource(Identifier.fromNamespaceAndPath("notlighting", "lang/en_us.json")).orElseThrow().sourcePackId());
        assertEquals("PBR", Component.translatable("notlighting.option.pbr").getString());
    }

    /** Job 20 with an unreadable map in the pack: two blocks counted, texels placed, info panel shows 2. */
    @Test
    void pbrAtlasFromPack() throws Exception {
        settle();
        checkAtlas();
        game.gui.setScreen(new NotLightingScreen(null));
        List<String> info = game.gui.screen().children().get(0).getTooltip().lines();
        assertTrue(info.contains("PBR: 2 blocks"), info.toString());
    }

    /** PBR off releases the atlas, on again rebuilds it. */
    @Test
    void pbrOffReleasesOnRebuilds() throws Exception {
        settle();
        GpuTexture before = bound();
        NotLightingClient.config().pbr = false;
        TestGame.frames(1);
        assertEquals(0, PbrTextures.count());
        // Turning pbr off must close the old texture and bind a texture 1 texel wide in its place.
        assertTrue(before.isClosed());
        assertEquals(1, bound().getWidth(0));
        NotLightingClient.config().pbr = true;
        settle();
        checkAtlas();
    }

    /** A reload while a build runs: the stale build's result is dropped, the new layout's is uploaded. */
    @Test
    void reloadDuringBuildDiscardsStale() throws Exception {
        TestGame.frames(1);
        // Rewrites stone at 64 pixels, which changes the block atlas layout, then reloads at once,
        // so a build for the old layout may still be running.
        png("stone", 64, 0xFF808080);
        game.reloadResourcePacks();
        settle();
        // checkAtlas compares against the new layout, so any texel placed by the stale build would
        // fail it.
        checkAtlas();
    }
}
