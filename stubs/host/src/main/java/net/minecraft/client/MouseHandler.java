// Stand-in for Minecraft: forwards pointer clicks and drags (in GUI coordinates) to the open screen.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;

/**
 * Holds positions in GUI coordinates, whereas Minecraft's mouse handler keeps window pixels and
 * scales them for screens.
 */
public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos = -1;
    private double ypos = -1;

    public MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }
    public MouseHandler() { this(null); }
    public double xpos() { return xpos; }
    public double ypos() { return ypos; }

    public void moveTo(double guiX, double guiY) {
        xpos = guiX;
        ypos = guiY;
    }

    public void click(double guiX, double guiY) {
        moveTo(guiX, guiY);
        Screen screen = screen();
        if (screen == null) return;
        screen.mouseClicked(guiX, guiY, 0);
        screen.mouseReleased(guiX, guiY, 0);
    }

    public void drag(double guiX, double guiY) {
        moveTo(guiX, guiY);
        Screen screen = screen();
        if (screen == null) return;
        screen.mouseDragged(guiX, guiY, 0);
        screen.mouseReleased(guiX, guiY, 0);
    }

    private Screen screen() {
        Minecraft mc = minecraft != null ? minecraft : Minecraft.getInstance();
        return mc == null || mc.gui == null ? null : mc.gui.screen();
    }
}
