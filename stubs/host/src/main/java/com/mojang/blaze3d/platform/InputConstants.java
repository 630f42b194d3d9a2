// Stand-in for Minecraft: keyboard keys and mouse buttons as interned keys with names.
package com.mojang.blaze3d.platform;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    public static final Key UNKNOWN = Type.KEYBOARD.getOrCreate(-1);

    private InputConstants() { }

    /** Parses "key.keyboard.<n>" or "key.mouse.<n>"; anything else is UNKNOWN. */
    public static Key getKey(String name) {
        // Minecraft's getKey first looks up named keys such as key.keyboard.a, takes one off a
        // numeric mouse code and throws IllegalArgumentException on an unknown name. This stub
        // reads only numeric codes and returns UNKNOWN instead.
        for (Type type : Type.values()) {
            String prefix = type.prefix + ".";
            if (name.startsWith(prefix)) {
                try {
                    return type.getOrCreate(Integer.parseInt(name.substring(prefix.length())));
                } catch (NumberFormatException e) {
                    return UNKNOWN;
                }
            }
        }
        return UNKNOWN;
    }

    public enum Type {
        KEYBOARD("key.keyboard"), MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new ConcurrentHashMap<>();

        Type(String prefix) { this.prefix = prefix; }
        public Key getOrCreate(int code) { return keys.computeIfAbsent(code, c -> new Key(this, c)); }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() { return type; }
        public int getValue() { return value; }
        public String getName() { return type.prefix + "." + (value < 0 ? "unknown" : String.valueOf(value)); }

        public Component getDisplayName() {
            if (value < 0) return Component.translatable("key.keyboard.unknown");
            if (type == Type.MOUSE) return Component.literal("Mouse Button " + (value + 1));
            if (value >= 32 && value <= 126) return Component.literal(String.valueOf((char) value).toUpperCase(Locale.ROOT));
            return Component.literal("Key " + value);
        }

        @Override
        public String toString() { return getName(); }
    }
}
