// Stand-in for Minecraft: the current key -> text translation table.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class Language {
    private static final String DEFAULT_FILE = "/assets/minecraft/lang/en_us.json";
    private static volatile Language instance = loadDefault();

    public static Language getInstance() { return instance; }
    public static void inject(Language language) { instance = language; }

    public abstract String getOrDefault(String key, String fallback);

    public abstract boolean has(String key);

    /** The text for the key, or the key itself when unknown. */
    public String getOrDefault(String key) { return getOrDefault(key, key); }

    /** Reads a flat JSON object of string values into the map (later calls override earlier keys). */
    public static void loadJson(InputStream in, Map<String, String> into) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject object = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                if (entry.getValue().isJsonPrimitive()) into.put(entry.getKey(), entry.getValue().getAsString());
            }
        } catch (RuntimeException e) {
            throw new IOException("Bad language file: " + e.getMessage(), e);
        }
    }

    /** A language over a fixed map. */
    public static Language of(Map<String, String> table) {
        Map<String, String> copy = Map.copyOf(table);
        return new Language() {
            @Override
            public String getOrDefault(String key, String fallback) { return copy.getOrDefault(key, fallback); }

            @Override
            public boolean has(String key) { return copy.containsKey(key); }
        };
    }

    /** The host's bundled vanilla English, used until resources are loaded. */
    private static Language loadDefault() {
        Map<String, String> table = new HashMap<>();
        try (InputStream in = Language.class.getResourceAsStream(DEFAULT_FILE)) {
            if (in != null) loadJson(in, table);
        } catch (IOException e) {
            System.err.println("Could not read " + DEFAULT_FILE + ": " + e.getMessage());
        }
        return of(table);
    }
}
