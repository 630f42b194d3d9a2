// Stand-in for Minecraft: a piece of styled, possibly translated text with appended siblings.
package net.minecraft.network.chat;

import java.util.List;
import java.util.function.BiConsumer;

public interface Component {
    static MutableComponent literal(String text) { return new MutableComponent(text, null, null); }
    static MutableComponent translatable(String key) { return new MutableComponent(null, key, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args.clone());
    }

    static MutableComponent empty() { return literal(""); }

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();

    /** Feeds every non-empty run of text, in order, with its effective style (this style over parent). */
    void visit(Style parent, BiConsumer<Style, String> output);

    default String getString() {
        StringBuilder out = new StringBuilder();
        visit(Style.EMPTY, (style, text) -> out.append(text));
        return out.toString();
    }
}
