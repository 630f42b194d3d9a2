// Stand-in for Minecraft: the colour and font flags of a piece of text; unset (null) fields inherit.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Only colour and five font flags exist here. Minecraft's Style also carries click and hover
 * events, insertion text and a font, which it merges the same way in applyTo.
 */
public record Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated) {
    public static final Style EMPTY = new Style(null, null, null, null, null, null);

    public TextColor getColor() { return color; }
    public boolean isBold() { return bold == Boolean.TRUE; }
    public boolean isItalic() { return italic == Boolean.TRUE; }
    public boolean isUnderlined() { return underlined == Boolean.TRUE; }
    public boolean isStrikethrough() { return strikethrough == Boolean.TRUE; }
    public Style withColor(TextColor c) { return new Style(c, bold, italic, underlined, strikethrough, obfuscated); }
    public Style withColor(ChatFormatting f) { return withColor(f == null ? null : TextColor.fromLegacyFormat(f)); }
    public Style withBold(Boolean b) { return new Style(color, b, italic, underlined, strikethrough, obfuscated); }
    public Style withItalic(Boolean i) { return new Style(color, bold, i, underlined, strikethrough, obfuscated); }
    public Style withUnderlined(Boolean u) { return new Style(color, bold, italic, u, strikethrough, obfuscated); }
    public Style withStrikethrough(Boolean s) { return new Style(color, bold, italic, underlined, s, obfuscated); }
    public Style withObfuscated(Boolean o) { return new Style(color, bold, italic, underlined, strikethrough, o); }

    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case UNDERLINE -> withUnderlined(true);
            case STRIKETHROUGH -> withStrikethrough(true);
            case OBFUSCATED -> withObfuscated(true);
            case RESET -> EMPTY;
            default -> withColor(format);
        };
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style style = this;
        for (ChatFormatting format : formats) style = style.applyFormat(format);
        return style;
    }

    /** This style with every unset field taken from the parent. */
    public Style applyTo(Style parent) {
        if (this.equals(EMPTY)) return parent;
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough, obfuscated != null ? obfuscated : parent.obfuscated);
    }
}
