// Stand-in for Minecraft: a rectangular GUI widget with a message, drawn as a button-like box.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    public boolean active = true;
    public boolean visible = true;
    protected int width;
    protected int height;
    protected Component message;
    private int x;
    private int y;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    public Tooltip getTooltip() { return tooltip; }
    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }
    public boolean isActive() { return active && visible; }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /**
     * The button argument is ignored, so any mouse button clicks; Minecraft accepts only valid
     * click buttons (the left one for most widgets) and plays a click sound.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!isActive() || !isMouseOver(mouseX, mouseY)) return false;
        onClick(mouseX, mouseY);
        return true;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button) {
        if (!isActive()) return false;
        onDrag(mouseX, mouseY);
        return true;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (!isActive()) return false;
        onRelease(mouseX, mouseY);
        return true;
    }

    public void onClick(double mouseX, double mouseY) { }
    protected void onDrag(double mouseX, double mouseY) { }
    public void onRelease(double mouseX, double mouseY) { }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        drawBox(graphics, x, y, width, height, isMouseOver(mouseX, mouseY));
        drawMessage(graphics);
    }

    /** A bordered box: dark when inactive, lighter with a white border when hovered. */
    protected void drawBox(GuiGraphicsExtractor graphics, int bx, int by, int bw, int bh, boolean hovered) {
        boolean hot = hovered && active;
        graphics.fill(bx, by, bx + bw, by + bh, hot ? 0xFFFFFFFF : 0xFF000000);
        graphics.fill(bx + 1, by + 1, bx + bw - 1, by + bh - 1, !active ? 0xFF2E2E2E : hot ? 0xFF7D7F96 : 0xFF5E5E5E);
        graphics.fill(bx + 1, by + 1, bx + bw - 1, by + 2, active ? 0x50FFFFFF : 0x18FFFFFF);
        graphics.fill(bx + 1, by + bh - 2, bx + bw - 1, by + bh - 1, 0x40000000);
    }

    /** The message centred (left-aligned and clipped when too wide); plain grey when inactive. */
    protected void drawMessage(GuiGraphicsExtractor graphics) {
        Font font = Minecraft.getInstance().font;
        Component text = active ? message : Component.literal(message.getString());
        int textWidth = font.width(text);
        // Minecraft scrolls a message too wide for the widget instead of clipping it.
        int tx = textWidth > width - 6 ? x + 3 : x + (width - textWidth) / 2;
        graphics.enableScissor(x + 2, y, x + width - 2, y + height);
        graphics.text(font, text, tx, y + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0, true);
        graphics.disableScissor();
    }
}
