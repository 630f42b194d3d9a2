// Stand-in for Minecraft: a full-window GUI screen holding widgets.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    /**
     * Tooltips wrap at 200 here; Minecraft's Tooltip wraps at 170.
     */
    private static final int TOOLTIP_WIDTH = 200;
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget dragging;

    protected Screen(Component title) { this.title = title; }
    public Component getTitle() { return title; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    protected void init() { }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        widgets.clear();
        dragging = null;
    }

    protected void rebuildWidgets() {
        clearWidgets();
        init();
    }

    public List<AbstractWidget> children() { return Collections.unmodifiableList(widgets); }
    public void onClose() { minecraft.gui.setScreen(null); }
    public void removed() { }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
        for (AbstractWidget widget : List.copyOf(widgets)) {
            widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** The screen, then the tooltip of the topmost widget under the pointer. */
    public void extractRenderStateWithTooltipAndSubtitles(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractRenderState(graphics, mouseX, mouseY, partialTick);
        for (int i = widgets.size() - 1; i >= 0; i--) {
            AbstractWidget widget = widgets.get(i);
            if (widget.isMouseOver(mouseX, mouseY)) {
                if (widget.getTooltip() != null) drawTooltip(graphics, widget.getTooltip(), mouseX, mouseY);
                return;
            }
        }
    }

    private void drawTooltip(GuiGraphicsExtractor graphics, Tooltip tooltip, int mouseX, int mouseY) {
        List<Component> lines = font.split(tooltip.message(), TOOLTIP_WIDTH);
        int w = 0;
        for (Component line : lines) w = Math.max(w, font.width(line));
        int h = lines.size() * (font.lineHeight + 1) - 1;
        int x = mouseX + 12;
        int y = mouseY - 12;
        if (x + w + 4 > width) x = Math.max(4, mouseX - 16 - w);
        if (y + h + 4 > height) y = height - h - 4;
        y = Math.max(4, y);
        graphics.fill(x - 3, y - 3, x + w + 3, y + h + 3, 0xF0100010);
        graphics.outline(x - 3, y - 3, w + 6, h + 6, 0xFF3A1F7A);
        for (Component line : lines) {
            graphics.text(font, line, x, y, 0xFFFFFFFF, true);
            y += font.lineHeight + 1;
        }
    }

    private AbstractWidget widgetAt(double mouseX, double mouseY) {
        // Searches from the last-added widget back, skipping inactive ones; Minecraft offers a
        // click to a screen's children from the first.
        for (int i = widgets.size() - 1; i >= 0; i--) {
            AbstractWidget widget = widgets.get(i);
            if (widget.isActive() && widget.isMouseOver(mouseX, mouseY)) return widget;
        }
        return null;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        AbstractWidget widget = widgetAt(mouseX, mouseY);
        dragging = widget;
        return widget != null && widget.mouseClicked(mouseX, mouseY, button);
    }

    /** Goes to the widget pressed last, else to the widget under the pointer. */
    public boolean mouseDragged(double mouseX, double mouseY, int button) {
        // Minecraft forwards a drag only to the focused child while dragging with the left button;
        // here any button goes, and with nothing pressed the widget under the pointer gets it.
        AbstractWidget widget = dragging != null ? dragging : widgetAt(mouseX, mouseY);
        return widget != null && widget.mouseDragged(mouseX, mouseY, button);
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        AbstractWidget widget = dragging != null ? dragging : widgetAt(mouseX, mouseY);
        dragging = null;
        return widget != null && widget.mouseReleased(mouseX, mouseY, button);
    }
}
