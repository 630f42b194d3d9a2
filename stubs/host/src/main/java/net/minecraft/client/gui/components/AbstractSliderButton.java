// Stand-in for Minecraft: a horizontal slider holding a value in 0..1.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    private static final int HANDLE = 8;
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = Math.max(0.0, Math.min(1.0, value));
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    public double getValue() { return value; }

    /** Clamps to 0..1; when that changes the value, applies it and refreshes the message. */
    public void setValue(double newValue) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, newValue));
        if (value != old) {
            applyValue();
            updateMessage();
        }
    }

    private void setValueFromMouse(double mouseX) { setValue((mouseX - (getX() + HANDLE / 2)) / (width - HANDLE)); }

    @Override
    public void onClick(double mouseX, double mouseY) { setValueFromMouse(mouseX); }

    @Override
    protected void onDrag(double mouseX, double mouseY) { setValueFromMouse(mouseX); }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        int x = getX();
        int y = getY();
        boolean hovered = isMouseOver(mouseX, mouseY);
        // Track and handle are plain fills here, where Minecraft's slider draws them with sprite
        // textures.
        graphics.fill(x, y, x + width, y + height, 0xFF000000);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, active ? 0xFF232323 : 0xFF1A1A1A);
        int handleX = x + (int) (value * (width - HANDLE));
        drawBox(graphics, handleX, y, HANDLE, height, hovered);
        drawMessage(graphics);
    }
}
