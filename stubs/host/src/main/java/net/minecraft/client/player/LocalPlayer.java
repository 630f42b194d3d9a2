// Stand-in for Minecraft: the player on this client.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    /** Shows a message above the hotbar. */
    public void sendOverlayMessage(Component message) {
        Minecraft.getInstance().gui.setOverlayMessage(message);
    }
}
