// Stand-in for Minecraft: the language built from every resource pack's en_us.json files.
package net.minecraft.client.resources.language;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientLanguage extends Language {
    private static final Logger LOGGER = LoggerFactory.getLogger("ClientLanguage");
    private final Map<String, String> storage;

    private ClientLanguage(Map<String, String> storage) { this.storage = Map.copyOf(storage); }

    /** Reads lang/en_us.json of every namespace, lower packs first so higher packs override keys. */
    public static ClientLanguage loadFrom(ResourceManager manager) {
        Map<String, String> table = new HashMap<>();
        for (String namespace : new TreeSet<>(manager.getNamespaces())) {
            // Only en_us is read, unlike Minecraft, whose loadFrom takes a list of language codes
            // and layers each one's file.
            Identifier file = Identifier.fromNamespaceAndPath(namespace, "lang/en_us.json");
            for (Resource resource : manager.getResourceStack(file)) {
                try (InputStream in = resource.open()) {
                    loadJson(in, table);
                } catch (IOException e) {
                    LOGGER.warn("Skipping {} in pack {}: {}", file, resource.sourcePackId(), e.getMessage());
                }
            }
        }
        return new ClientLanguage(table);
    }

    @Override
    public String getOrDefault(String key, String fallback) { return storage.getOrDefault(key, fallback); }

    @Override
    public boolean has(String key) { return storage.containsKey(key); }
}
