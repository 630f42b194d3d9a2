// Stand-in for Minecraft: a named, rebindable key binding that queues clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Counts queued clicks only: unlike Minecraft's KeyMapping, it keeps no held-down state, so there
 * is no isDown or setDown here.
 */
public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        synchronized (ALL) {
            KeyMapping old = ALL.put(name, this);
            if (old != null) MAP.values().forEach(list -> list.remove(old));
            MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
        }
    }

    /** Queues one click on every mapping bound to the key. */
    public static void click(InputConstants.Key key) {
        synchronized (ALL) {
            for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) mapping.clickCount++;
        }
    }

    /** Rebuilds the key -> mappings index from every mapping's current key. */
    public static void resetMapping() {
        synchronized (ALL) {
            MAP.clear();
            for (KeyMapping mapping : ALL.values()) {
                MAP.computeIfAbsent(mapping.key, k -> new ArrayList<>()).add(mapping);
            }
        }
    }

    /** The live mapping with this name, or null. */
    public static KeyMapping get(String name) {
        synchronized (ALL) {
            return ALL.get(name);
        }
    }

    public boolean consumeClick() {
        synchronized (ALL) {
            if (clickCount == 0) return false;
            clickCount--;
            return true;
        }
    }

    public void setKey(InputConstants.Key key) { this.key = key; }
    public InputConstants.Key getKey() { return key; }
    public InputConstants.Key getDefaultKey() { return defaultKey; }
    public String getName() { return name; }
    public String saveString() { return key.getName(); }
    public Component getTranslatedKeyMessage() { return key.getDisplayName(); }

    @Override
    public String toString() { return name + "=" + key.getName(); }

    /** A group of key mappings in the controls list; each id may be registered once. */
    public static final class Category {
        private static final List<Category> CATEGORIES = new ArrayList<>();
        public static final Category MOVEMENT = register(Identifier.withDefaultNamespace("movement"));
        public static final Category INVENTORY = register(Identifier.withDefaultNamespace("inventory"));
        public static final Category MULTIPLAYER = register(Identifier.withDefaultNamespace("multiplayer"));

        private final Identifier id;

        private Category(Identifier id) { this.id = id; }

        public static Category register(Identifier id) {
            synchronized (CATEGORIES) {
                for (Category category : CATEGORIES) {
                    if (category.id.equals(id)) throw new IllegalArgumentException("Category already registered: " + id);
                }
                Category category = new Category(id);
                CATEGORIES.add(category);
                return category;
            }
        }

        public Identifier id() { return id; }
        public Component label() { return Component.translatable("key.category." + id.getNamespace() + "." + id.getPath()); }

        @Override
        public String toString() { return id.toString(); }
    }
}
