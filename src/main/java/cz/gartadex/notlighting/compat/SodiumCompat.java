/*
 * Decides whether terrain effects may run with Sodium by hashing Sodium's terrain shader sources
 * and comparing the result with a fixed set of known hashes. The check runs once, on the first
 * isActive call, and its result is cached for the rest of the session; describe turns that result
 * into a status string for the startup log. withGlobals extends a bind group layout with the
 * Globals uniform buffer and the shader texture bindings.
 */
package cz.gartadex.notlighting.compat;

import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.UniformType;

import cz.gartadex.notlighting.NotLightingClient;
import cz.gartadex.notlighting.render.ShaderTextures;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.resources.Identifier;

public final class SodiumCompat {

    private SodiumCompat() {
    }

    public static final Identifier TERRAIN_SHADER = Identifier.fromNamespaceAndPath(
        NotLightingClient.MOD_ID, "sodium/terrain");

    /** SHA-256 hashes of Sodium's terrain shader sources that terrain effects are enabled for. */
    private static final Set<String> KNOWN_SHADERS = Set.of(
        "ba0258bb2d06c2f3d5c05b0ce44b6b5d93a2b40de4e17ad7c0940755fd2262b2"
    );

    /**
     * These files are hashed in this order into one digest, so reordering the entries changes the
     * hash and no known entry would match.
     */
    private static final String[] SHADER_FILES = {
        "blocks/block_layer_opaque.vsh",
        "blocks/block_layer_opaque.fsh",
        "include/chunk_vertex.glsl",
        "include/globals.glsl",
        "include/fog.glsl"
    };

    /**
     * Null until detect has run; volatile so that the double-checked read in isActive sees a
     * result published by another thread.
     */
    private static volatile Boolean active;

    public static boolean isLoaded() {
        return FabricLoader.getInstance().isModLoaded("sodium");
    }

    /** Detected once, on first use. */
    public static boolean isActive() {
        Boolean cached = active;
        if (cached == null) {
            synchronized (SodiumCompat.class) {
                cached = active;
                if (cached == null) {
                    active = cached = detect();
                }
            }
        }
        return cached;
    }

    public static String describe() {
        if (!isLoaded()) {
            return "not installed";
        }
        return isActive() ? "active" : "inactive (unknown Sodium version)";
    }

    /**
     * A missing file, an unknown hash or any exception turns the check off and logs the Sodium
     * version; only an exact hash match turns it on.
     */
    private static boolean detect() {
        Optional<ModContainer> sodium = FabricLoader.getInstance().getModContainer("sodium");
        if (sodium.isEmpty()) {
            return false;
        }
        String version = sodium.get().getMetadata().getVersion().getFriendlyString();

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (String file : SHADER_FILES) {
                Optional<Path> path = sodium.get().findPath("assets/sodium/shaders/" + file);
                if (path.isEmpty()) {
                    NotLightingClient.LOGGER.warn(
                        "NotLighting: Sodium {} has no {}, terrain effects are off with Sodium",
                        version, file);
                    return false;
                }
                try (InputStream in = Files.newInputStream(path.get())) {
                    // Each file is read whole and each CRLF is reduced to LF first, so the same
                    // sources saved with Windows line endings hash the same.
                    digest.update(normalizeLineEndings(in.readAllBytes()));
                }
                // A zero byte after each file keeps the file boundaries in the hash, so moving
                // text from one file into the next gives a different digest.
                digest.update((byte) 0);
            }

            // Lowercase hex, the same form as the entry in KNOWN_SHADERS.
            String hash = HexFormat.of().formatHex(digest.digest());
            if (KNOWN_SHADERS.contains(hash)) {
                NotLightingClient.LOGGER.info(
                    "NotLighting: Sodium {} detected, terrain effects enabled for Sodium", version);
                return true;
            }

            NotLightingClient.LOGGER.warn(
                "NotLighting: Sodium {} has terrain shaders this version of NotLighting does not"
                    + " know ({}); terrain effects are off with Sodium, everything else still works",
                version, hash);
            return false;
        } catch (Exception e) {
            NotLightingClient.LOGGER.warn(
                "NotLighting: could not inspect Sodium {}, terrain effects are off with Sodium",
                version, e);
            return false;
        }
    }

    /** Drops the CR of every CRLF pair, so the hash does not depend on line endings. */
    private static byte[] normalizeLineEndings(byte[] bytes) {
        // Example: the bytes a, CR, LF, CR, b become a, LF, CR, b, because only a CR directly
        // followed by LF is dropped.
        List<Byte> out = new ArrayList<>(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '\r' && i + 1 < bytes.length && bytes[i + 1] == '\n') {
                continue;
            }
            out.add(bytes[i]);
        }
        byte[] result = new byte[out.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = out.get(i);
        }
        return result;
    }

    /** Adds the Globals uniform buffer and our shader texture bindings to the layout, unless it
     *  already has Globals. */
    public static BindGroupLayout withGlobals(BindGroupLayout layout) {
        for (BindGroupLayout.UniformDescription description : layout.uniforms()) {
            if (description.name().equals("Globals")) {
                return layout;
            }
        }
        // Globals is appended after the existing uniforms and before the shader texture entries,
        // so the existing entries keep their places in the list.
        List<BindGroupLayout.UniformDescription> uniforms = new ArrayList<>(layout.uniforms());
        uniforms.add(new BindGroupLayout.UniformDescription("Globals", UniformType.UNIFORM_BUFFER));
        uniforms.addAll(ShaderTextures.LAYOUT.uniforms());
        return new BindGroupLayout(uniforms);
    }
}
