package cz.gartadex.notlighting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.gartadex.notlighting.render.MaterialCache;
import cz.gartadex.notlighting.render.Materials;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Job 1: the loader finds the mod, applies its mixins and calls its client entrypoint. */
class LoadTest {

    @Test
    void startsWithConfigKeysAndMixins() throws Exception {
        assertTrue(TestGame.bootLog().contains("NotLighting ready (enabled: true, Sodium support: not installed)"),
            TestGame::bootLog);
        Path file = FabricLoader.getInstance().getConfigDir().resolve("notlighting.json");
        assertTrue(Files.readString(file).contains("\"enabled\": true"));
        // The cast only works once BlockStateBaseMixin is applied.
        assertEquals(Materials.LEAVES, MaterialCache.of(Blocks.OAK_LEAVES.defaultBlockState()));
    }
}
