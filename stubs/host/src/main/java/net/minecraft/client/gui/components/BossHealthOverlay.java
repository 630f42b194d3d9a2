// Stand-in for Minecraft: the active boss events shown as bars, some of which ask for world fog.
package net.minecraft.client.gui.components;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;

public class BossHealthOverlay {
    /**
     * Keeps only name and fog flag; Minecraft's boss events also carry progress, colour and style.
     */
    public record Event(UUID id, Component name, boolean createWorldFog) {}

    private final Map<UUID, Event> events = new LinkedHashMap<>();

    public synchronized void add(UUID id, Component name, boolean createWorldFog) {
        events.put(id, new Event(id, name, createWorldFog));
    }

    public synchronized void remove(UUID id) {
        events.remove(id);
    }

    public synchronized void reset() {
        events.clear();
    }

    public synchronized Collection<Event> events() {
        return List.copyOf(events.values());
    }

    public synchronized boolean shouldCreateWorldFog() {
        return events.values().stream().anyMatch(Event::createWorldFog);
    }
}
