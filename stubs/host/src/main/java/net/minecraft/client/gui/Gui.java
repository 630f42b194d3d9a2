// Stand-in for Minecraft: the in-game GUI layer holding the open screen, the HUD and the overlay message.
package net.minecraft.client.gui;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class Gui {
    public final Hud hud = new Hud();
    private final Minecraft minecraft;
    private Screen screen;
    private Component overlayMessage;

    public Gui(Minecraft minecraft) { this.minecraft = minecraft; }
    private Minecraft minecraft() { return minecraft != null ? minecraft : Minecraft.getInstance(); }
    public Screen screen() { return screen; }

    /** Replaces the open screen (calling the old one's removed()) and initialises the new one. */
    public void setScreen(Screen next) {
        Screen old = screen;
        screen = next;
        if (old != null && old != next) old.removed();
        if (next != null) {
            Minecraft mc = minecraft();
            next.init(mc, mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        }
    }

    /** Re-lays out the open screen after a window or GUI scale change. */
    public void resize() { if (screen != null) setScreen(screen); }
    public Component overlayMessage() { return overlayMessage; }
    public void setOverlayMessage(Component message) { overlayMessage = message; }

    /** Draws the overlay message and the open screen into a transparent image of the GUI-scaled window size. */
    public BufferedImage render(int mouseX, int mouseY) {
        Minecraft mc = minecraft();
        int width = Math.max(1, mc.getWindow().getGuiScaledWidth());
        int height = Math.max(1, mc.getWindow().getGuiScaledHeight());
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(image);
        try {
            if (overlayMessage != null) graphics.centeredText(mc.font, overlayMessage, width / 2, height - 68, 0xFFFFFFFF);
            if (screen != null) screen.extractRenderStateWithTooltipAndSubtitles(graphics, mouseX, mouseY, 0);
        } finally {
            graphics.close();
        }
        return image;
    }

    /** Saves what render draws, with the pointer where the mouse handler last put it, as a PNG. */
    public void screenshot(Path png) throws IOException {
        Minecraft mc = minecraft();
        int mouseX = mc.mouseHandler == null ? -1 : (int) mc.mouseHandler.xpos();
        int mouseY = mc.mouseHandler == null ? -1 : (int) mc.mouseHandler.ypos();
        Path parent = png.toAbsolutePath().getParent();
        if (parent != null) Files.createDirectories(parent);
        ImageIO.write(render(mouseX, mouseY), "png", png.toFile());
    }
}
