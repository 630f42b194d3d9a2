// Stand-in for Minecraft: the GUI font, a fixed 6 px per character grid (7 px when bold), 9 px tall.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * Every code point has the same advance, unlike Minecraft, where narrow glyphs such as i take less
 * width.
 */
public class Font {
    public static final int ADVANCE = 6;
    public final int lineHeight = 9;
    private final java.awt.Font[] awtFonts = new java.awt.Font[4];

    /** One run of text in a single style. */
    public record Run(Style style, String text) {}
    public int width(String text) { return text.codePointCount(0, text.length()) * ADVANCE; }

    public int width(Run run) {
        return run.text.codePointCount(0, run.text.length()) * (ADVANCE + (run.style.isBold() ? 1 : 0));
    }

    public int width(Component text) {
        int width = 0;
        for (Run run : runs(text)) width += width(run);
        return width;
    }

    public static List<Run> runs(Component text) {
        List<Run> runs = new ArrayList<>();
        text.visit(Style.EMPTY, (style, s) -> runs.add(new Run(style, s)));
        return runs;
    }

    /** Splits at '\n' and word-wraps at maxWidth, keeping each run's style. */
    public List<Component> split(Component text, int maxWidth) {
        List<Component> lines = new ArrayList<>();
        MutableComponent line = Component.empty();
        int width = 0;
        for (Run run : runs(text)) {
            String[] pieces = run.text.split("\n", -1);
            for (int p = 0; p < pieces.length; p++) {
                if (p > 0) {
                    lines.add(line);
                    line = Component.empty();
                    width = 0;
                }
                for (String word : pieces[p].split("(?<=\\s)(?=\\S)")) {
                    if (word.isEmpty()) continue;
                    int wordWidth = width(new Run(run.style, word.stripTrailing()));
                    if (width > 0 && width + wordWidth > maxWidth) {
                        lines.add(line);
                        line = Component.empty();
                        width = 0;
                    }
                    line.append(Component.literal(word).setStyle(run.style));
                    width += width(new Run(run.style, word));
                }
            }
        }
        lines.add(line);
        return lines;
    }

    /** The Java2D font drawn into each 6 px cell. */
    public java.awt.Font awtFont(boolean bold, boolean italic) {
        int index = (bold ? 1 : 0) | (italic ? 2 : 0);
        if (awtFonts[index] == null) {
            int style = (bold ? java.awt.Font.BOLD : 0) | (italic ? java.awt.Font.ITALIC : 0);
            awtFonts[index] = new java.awt.Font(java.awt.Font.MONOSPACED, style, 9);
        }
        return awtFonts[index];
    }
}
