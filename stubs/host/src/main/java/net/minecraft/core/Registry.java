// Stand-in for Minecraft: a registry of values by id, in registration order.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class Registry<T> implements Iterable<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();

    public <V extends T> V register(Identifier id, V value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id);
        }
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    /** The id of a registered value, or null. */
    public Identifier getKey(T value) {
        return byValue.get(value);
    }

    public T getValue(Identifier id) {
        return byId.get(id);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
