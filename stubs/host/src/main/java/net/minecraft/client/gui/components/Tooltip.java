// Stand-in for Minecraft: the hover text of a widget.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.network.chat.Component;

public final class Tooltip {
    private final Component message;

    private Tooltip(Component message) { this.message = message; }
    public static Tooltip create(Component message) { return new Tooltip(message); }
    public Component message() { return message; }
    /**
     * Only newlines split; Minecraft also wraps long lines.
     */
    public List<String> lines() { return List.of(message.getString().split("\n", -1)); }
}
