/*
 * Checks that NotLightingConfig.load falls back to defaults for a missing, empty or unparsable
 * file and writes those defaults back to the file, that loaded numbers are clamped into range, and
 * that fields absent from the file keep their default values.
 */
package cz.gartadex.notlighting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

/** Job 2: settings persist in config/notlighting.json. */
class ConfigTest {
    private static final Gson GSON = new Gson();

    /** Load: missing, empty or broken file gives defaults written back; values clamped; absent fields keep defaults. */
    @Test
    void loadFallsBackAndClamps() throws Exception {
        TestGame.start();
        Path file = FabricLoader.getInstance().getConfigDir().resolve("notlighting.json");
        String defaults = GSON.toJson(new NotLightingConfig());
        Files.delete(file);
        // null stands for the deleted file: that pass writes nothing, so load runs with no file at
        // all.
        for (String text : new String[] {null, "", "{broken"}) {
            if (text != null) Files.writeString(file, text);
            assertEquals(defaults, GSON.toJson(NotLightingConfig.load()));
            // Reading the file back shows load wrote the defaults, not just returned them.
            assertEquals(defaults, GSON.toJson(GSON.fromJson(Files.readString(file), NotLightingConfig.class)));
        }
        // Expected: waveStrength 3.5 comes down to 2, bloomStrength NaN becomes 1, shadowQuality
        // -1 rises to 0, and lighting, absent here, stays true.
        Files.writeString(file, "{\"waveStrength\": 3.5, \"bloomStrength\": NaN, \"shadowQuality\": -1,"
            + " \"enabled\": false}");
        NotLightingConfig config = NotLightingConfig.load();
        assertEquals(2F, config.waveStrength);
        assertEquals(1F, config.bloomStrength);
        assertEquals(0, config.shadowQuality);
        assertFalse(config.enabled);
        assertTrue(config.lighting);
        // The opposite ends: waveStrength -1 rises to 0, bloomStrength 3.5 comes down to 2,
        // shadowQuality 3 comes down to 2.
        Files.writeString(file, "{\"waveStrength\": -1, \"bloomStrength\": 3.5, \"shadowQuality\": 3}");
        config = NotLightingConfig.load();
        assertEquals(0F, config.waveStrength);
        assertEquals(2F, config.bloomStrength);
        assertEquals(2, config.shadowQuality);
    }
}
