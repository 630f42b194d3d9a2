// Stand-in for Minecraft: the one Component implementation, literal or translatable, with style and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;  // literal contents, or null when translatable
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public String getKey() { return key; }

    @Override
    public Style getStyle() { return style; }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    @Override
    public List<Component> getSiblings() { return Collections.unmodifiableList(siblings); }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        style = style.applyFormats(formats);
        return this;
    }

    /** Set fields of the given style override this component's. */
    public MutableComponent withStyle(Style override) {
        style = override.applyTo(style);
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) { return append(Component.literal(literal)); }

    @Override
    public void visit(Style parent, BiConsumer<Style, String> output) {
        Style own = style.applyTo(parent);
        if (text != null) {
            if (!text.isEmpty()) output.accept(own, text);
        } else {
            visitTranslated(own, output);
        }
        for (Component sibling : siblings) sibling.visit(own, output);
    }

    /** Fills %s, %1$s and %% from the current language's pattern; Component args keep their styles. */
    private void visitTranslated(Style own, BiConsumer<Style, String> output) {
        String pattern = Language.getInstance().getOrDefault(key);
        StringBuilder plain = new StringBuilder();
        int nextArg = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                plain.append(c);
                continue;
            }
            if (pattern.charAt(i + 1) == '%') {
                plain.append('%');
                i++;
                continue;
            }
            int end = i + 1;
            while (end < pattern.length() && Character.isDigit(pattern.charAt(end))) end++;
            int index;
            if (end == i + 1) {
                index = nextArg++;
            } else if (end < pattern.length() && pattern.charAt(end) == '$') {
                index = Integer.parseInt(pattern.substring(i + 1, end)) - 1;
                end++;
            } else {
                plain.append(c);
                continue;
            }
            // Both d and s count as placeholders here, while Minecraft's translatable text accepts
            // only s and %%; any other specifier makes Minecraft show the whole pattern
            // unformatted.
            if (end >= pattern.length() || (pattern.charAt(end) != 's' && pattern.charAt(end) != 'd')) {
                plain.append(c);
                continue;
            }
            if (plain.length() > 0) output.accept(own, plain.toString());
            plain.setLength(0);
            // An index past the arguments is printed as written, and the rest of the pattern still
            // formats: "%3$s" with two args stays "%3$s". In Minecraft such an index makes the
            // whole pattern show raw.
            if (index < 0 || index >= args.length) {
                output.accept(own, pattern.substring(i, end + 1));
            } else if (args[index] instanceof Component arg) {
                arg.visit(own, output);
            } else {
                String value = String.valueOf(args[index]);
                if (!value.isEmpty()) output.accept(own, value);
            }
            i = end;
        }
        if (plain.length() > 0) output.accept(own, plain.toString());
    }

    @Override
    public String toString() { return getString(); }
}
