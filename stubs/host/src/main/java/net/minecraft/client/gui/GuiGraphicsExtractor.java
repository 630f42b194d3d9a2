// Stand-in for Minecraft: GUI drawing (fills, gradients, text) into a Java2D ARGB image through a 2D pose stack.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    private static boolean fontsBroken;
    private final BufferedImage image;
    private final Graphics2D graphics;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public GuiGraphicsExtractor(BufferedImage image) {
        this.image = image;
        this.graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    }

    public BufferedImage image() { return image; }
    public Matrix3x2fStack pose() { return pose; }

    private Graphics2D posed() {
        graphics.setTransform(new AffineTransform(pose.m00(), pose.m01(), pose.m10(), pose.m11(), pose.m20(), pose.m21()));
        return graphics;
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        Graphics2D g = posed();
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int topArgb, int bottomArgb) {
        Graphics2D g = posed();
        g.setPaint(new GradientPaint(0, y0, new Color(topArgb, true), 0, y1, new Color(bottomArgb, true)));
        g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    public void outline(int x, int y, int width, int height, int argb) {
        fill(x, y, x + width, y + 1, argb);
        fill(x, y + height - 1, x + width, y + height, argb);
        fill(x, y + 1, x + 1, y + height - 1, argb);
        fill(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }

    /** Clips later drawing to the rectangle (in current pose coordinates) until disableScissor. */
    public void enableScissor(int x0, int y0, int x1, int y1) { posed().setClip(x0, y0, x1 - x0, y1 - y0); }
    /**
     * Each call here replaces the clip and disabling clears it outright, so scissors do not nest;
     * Minecraft keeps a scissor stack that intersects each new rectangle with the one below and
     * restores it on disable.
     */
    public void disableScissor() { graphics.setClip(null); }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        text(font, Component.literal(text), x, y, argb, shadow);
    }

    /** Draws each styled run; a style colour replaces the RGB of argb, its alpha is kept. */
    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        if (shadow) drawRuns(font, text, x + 1, y + 1, argb, true);
        drawRuns(font, text, x, y, argb, false);
    }

    public void centeredText(Font font, Component text, int centerX, int y, int argb) {
        text(font, text, centerX - font.width(text) / 2, y, argb, true);
    }

    public void centeredText(Font font, String text, int centerX, int y, int argb) {
        centeredText(font, Component.literal(text), centerX, y, argb);
    }

    private void drawRuns(Font font, Component text, int x, int y, int argb, boolean shadow) {
        Graphics2D g = posed();
        int cx = x;
        for (Font.Run run : Font.runs(text)) {
            Style style = run.style();
            int rgb = style.getColor() != null ? style.getColor().getValue() : argb & 0xFFFFFF;
            if (shadow) rgb = (rgb & 0xFCFCFC) >> 2;
            g.setColor(new Color((argb & 0xFF000000) | rgb, true));
            g.setFont(font.awtFont(style.isBold(), style.isItalic()));
            // Every code point moves on by this fixed advance, plus one when bold, unlike
            // Minecraft, whose font gives each glyph its own width.
            int advance = Font.ADVANCE + (style.isBold() ? 1 : 0);
            int start = cx;
            for (int i = 0; i < run.text().length(); i = run.text().offsetByCodePoints(i, 1)) {
                int cp = run.text().codePointAt(i);
                if (!Character.isWhitespace(cp)) drawGlyph(g, cp, cx, y);
                cx += advance;
            }
            if (style.isUnderlined()) g.fillRect(start, y + 9, cx - start, 1);
            if (style.isStrikethrough()) g.fillRect(start, y + 4, cx - start, 1);
        }
    }

    private static void drawGlyph(Graphics2D g, int codePoint, int x, int y) {
        if (!fontsBroken) {
            try {
                g.drawString(new String(Character.toChars(codePoint)), x, y + 8);
                return;
            } catch (RuntimeException | Error e) {
                fontsBroken = true; // no usable system font: fall back to blocks
            }
        }
        g.fillRect(x, y + 1, 5, 7);
    }

    public void close() { graphics.dispose(); }
}
