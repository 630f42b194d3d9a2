/*
 * Holds the user settings as public fields, read from and written to a pretty-printed JSON file in
 * the loader's config directory with Gson. load() returns a sanitised instance or a freshly saved
 * default. Callers change fields directly and then call save(). The wants* methods combine a
 * feature's own switch with the master switch and, for some features, a parent switch.
 */
package cz.gartadex.notlighting;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class NotLightingConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public boolean enabled = true; // master switch

    // lighting
    public boolean lighting = true;
    public boolean shadows = true;
    public int shadowQuality = 1;     // clamped to 0..2 on load
    public boolean coloredLight = true;

    // materials
    public boolean waving = true;
    /**
     * Kept within 0..2 by sanitize on load; a NaN read from the file becomes 1.
     */
    public float waveStrength = 1f;

    // water
    public boolean water = true;
    public boolean reflections = true;
    public boolean puddles = true;

    // sky
    public boolean galaxy = true;
    public boolean endSky = true;
    public boolean portal = true;

    // glow
    public boolean glow = true;
    public boolean bloom = true;
    public float bloomStrength = 1f;
    public boolean godRays = true;

    public boolean colorGrading = true;

    // detail
    public boolean caustics = true;
    public boolean clouds = true;
    public boolean pbr = true;

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("notlighting.json");
    }

    /**
     * Returns the parsed file when it exists and parses to a non-null object. Gson gives null for
     * an empty file, and a read or parse error is logged. Both cases fall back to defaults, which
     * are then written over the file.
     */
    public static NotLightingConfig load() {
        Path file = file();
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                NotLightingConfig fromFile = GSON.fromJson(reader, NotLightingConfig.class);
                if (fromFile != null) {
                    fromFile.sanitize();
                    return fromFile;
                }
            } catch (Exception e) {
                NotLightingClient.LOGGER.warn("Could not read {}, using defaults", file, e);
            }
        }
        NotLightingConfig fresh = new NotLightingConfig();
        fresh.save();
        return fresh;
    }

    /**
     * Creates the config directory if needed and overwrites the whole file; an I/O failure is only
     * logged, so callers never see it.
     */
    public void save() {
        Path file = file();
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException e) {
            NotLightingClient.LOGGER.warn("Could not save {}", file, e);
        }
    }

    private void sanitize() {
        waveStrength = clamp(waveStrength, 0f, 2f);
        bloomStrength = clamp(bloomStrength, 0f, 2f);
        shadowQuality = Math.max(0, Math.min(2, shadowQuality));
    }

    private static float clamp(float v, float min, float max) {
        // NaN would pass through Math.max and Math.min unchanged, so it is replaced by 1, the
        // default of both strength fields; otherwise 3.5 becomes 2 and -1 becomes 0.
        if (Float.isNaN(v)) return 1f;
        return Math.max(min, Math.min(max, v));
    }

    /**
     * Copies each field from a new instance rather than replacing the object, so anyone holding
     * this instance sees the defaults; a newly added field has to be copied here too.
     */
    public void resetToDefaults() {
        NotLightingConfig d = new NotLightingConfig();
        enabled = d.enabled;
        lighting = d.lighting;
        shadows = d.shadows;
        shadowQuality = d.shadowQuality;
        coloredLight = d.coloredLight;
        waving = d.waving;
        waveStrength = d.waveStrength;
        water = d.water;
        reflections = d.reflections;
        puddles = d.puddles;
        galaxy = d.galaxy;
        endSky = d.endSky;
        portal = d.portal;
        glow = d.glow;
        bloom = d.bloom;
        bloomStrength = d.bloomStrength;
        godRays = d.godRays;
        colorGrading = d.colorGrading;
        caustics = d.caustics;
        clouds = d.clouds;
        pbr = d.pbr;
    }

    // effective settings, master switch included
    public boolean wantsWater() { return enabled && water; }
    public boolean wantsClouds() { return enabled && clouds; }
    public boolean wantsPbr() { return enabled && pbr; }
    public boolean wantsShadows() { return enabled && lighting && shadows; }
    public boolean wantsColoredLight() { return enabled && lighting && coloredLight; }
    public boolean wantsReflections() { return enabled && water && reflections; }
    public boolean wantsPuddles() { return enabled && puddles; }

    /**
     * The post effect is wanted when any of bloom, god rays or colour grading is on; the glow
     * field is not part of this check.
     */
    public boolean wantsPostEffect() {
        return enabled && (bloom || godRays || colorGrading);
    }
}
