// Stand-in for Minecraft: one game option value with its caption.
package net.minecraft.client;

import java.util.Objects;

import net.minecraft.network.chat.Component;

public final class OptionInstance<T> {
    private final String captionKey;
    private final T defaultValue;
    private T value;

    public OptionInstance(String captionKey, T defaultValue) {
        this.captionKey = captionKey;
        this.defaultValue = Objects.requireNonNull(defaultValue);
        this.value = defaultValue;
    }

    public T get() { return value; }
    public void set(T value) { this.value = Objects.requireNonNull(value); }
    public T getDefault() { return defaultValue; }
    public Component caption() { return Component.translatable(captionKey); }

    @Override
    public String toString() { return captionKey + "=" + value; }
}
