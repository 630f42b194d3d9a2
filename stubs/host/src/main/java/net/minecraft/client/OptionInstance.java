// Stand-in for Minecraft: one game option value with its caption.
package net.minecraft.client;

import java.util.Objects;

public final class OptionInstance<T> {
    private final String captionKey;
    private T value;

    public OptionInstance(String captionKey, T defaultValue) {
        this.captionKey = captionKey;
        this.value = Objects.requireNonNull(defaultValue);
    }

    public T get() { return value; }
    /**
     * Takes any non-null value; Minecraft's also validates it.
     */
    public void set(T value) { this.value = Objects.requireNonNull(value); }

    @Override
    public String toString() { return captionKey + "=" + value; }
}
