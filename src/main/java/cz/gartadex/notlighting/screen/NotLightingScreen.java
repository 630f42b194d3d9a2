package cz.gartadex.notlighting.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import cz.gartadex.notlighting.NotLightingClient;
import cz.gartadex.notlighting.NotLightingConfig;
import cz.gartadex.notlighting.compat.SodiumCompat;
import cz.gartadex.notlighting.render.PbrTextures;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

import org.jspecify.annotations.Nullable;

/**
 * The NotLighting settings screen — an organised control panel.
 *
 * Layout (auto-balancing to the viewport):
 *   * a title band with a gradient "Lighting" title,
 *   * a master ON/OFF switch centred under it,
 *   * three columns of coloured-header panels — Lighting, Water+Sky,
 *     Nature+Image — sized to the screen width and centred,
 *   * a tiny read-only info block (renderer, Sodium, PBR status) below the lighting
 *     column, falling back to the master switch's tooltip on short screens,
 *   * the bottom row holding the Defaults / Done buttons,
 *   * a faint keybind hint just above them.
 */
public class NotLightingScreen extends Screen {

    private static final int BUTTON_H = 20;
    private static final int GAP = 6;       // between columns
    private static final int HEADER = 14;   // the coloured header band inside each panel
    private static final int PADDING = 4;   // inside the panel, around the widgets
    private static final int LINE = 10;     // one row of read-only info text

    // Panel header colours.
    private static final int GOLD = 0xFFFFB02E;
    private static final int AQUA = 0xFF4FD8FF;
    private static final int GREEN = 0xFF6BE36B;
    private static final int PURPLE = 0xFFC77DFF;
    private static final int PINK = 0xFFFF7EB6;
    private static final int SILVER = 0xFFB8C2D0;

    private final @Nullable Screen parent;
    private final List<Panel> panels = new ArrayList<>();
    private final List<AbstractWidget> needsLighting = new ArrayList<>();
    private final List<AbstractWidget> needsWater = new ArrayList<>();
    private int row;        // widget row height — compacted on very short screens
    private int sectionTop; // where the columns start (just below the master switch)
    private int masterY;    // the master switch's y
    private int contentBottom;

    /** @param parent the screen to return to when closing, or null. */
    public NotLightingScreen(@Nullable Screen parent) {
        super(Component.translatable("notlighting.screen.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        NotLightingConfig config = NotLightingClient.config();
        // init runs again on every resize and on rebuildWidgets, so the lists must start empty.
        // Otherwise panels would be drawn twice, and the parent switches would flip widgets that
        // are no longer on screen.
        panels.clear();
        needsLighting.clear();
        needsWater.clear();
        // Reset on every init, so rebuilding on a taller screen drops info lines left over from an
        // earlier short layout.
        masterTooltip = Component.translatable("notlighting.option.enabled.tooltip");

        // On a short viewport (small GUI scale / windowed play) compact the rows so eight rows
        // still fit; on a tall viewport use roomier rows.
        boolean compact = this.height < 290;
        this.row = compact ? 21 : 22;
        this.masterY = compact ? 24 : 38;
        // Columns start 50 px down when compact (24 + 20 + 6) and 66 px down otherwise (38 + 20 +
        // 8).
        this.sectionTop = masterY + BUTTON_H + (compact ? 6 : 8);

        CycleButton<Boolean> master = this.addRenderableWidget(CycleButton.booleanBuilder(
                        Component.translatable("notlighting.state.enabled").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD),
                        Component.translatable("notlighting.state.disabled").withStyle(ChatFormatting.RED, ChatFormatting.BOLD),
                        config.enabled)
                .withTooltip(v -> Tooltip.create(masterTooltip))
                .create(this.width / 2 - 100, masterY, 200, BUTTON_H, Component.literal("NotLighting"),
                        (b, v) -> {
                            config.enabled = v;
                            save();
                        }));

        // Responsive columns: sized to the width between the edge margins and centred as a group.
        // The column width is clamped to 96..150.
        int columns = 3;
        int avail = this.width - 2 * 8; // 8px margin on each side
        // Clamp the column width to 96..150. At width 480, avail is 464 and (464 - 12) / 3 = 150.
        // At width 300 the raw width is 90, which clamps to 96, so total is 300 and x0 is 0. Any
        // narrower and total is wider than the screen, so x0 goes negative.
        int colWidth = Math.max(96, Math.min(150, (avail - GAP * (columns - 1)) / columns));
        int total = columns * colWidth + GAP * (columns - 1);
        int x0 = (this.width - total) / 2;
        int x1 = x0 + colWidth + GAP;
        int x2 = x1 + colWidth + GAP;

        // Shadows, shadow quality and colored light require lighting; reflections require water.
        int y0 = section(x0, sectionTop, colWidth, "\u2600 ", "light", GOLD, List.of(
                w -> toggle("lighting", w, () -> config.lighting, v -> {
                    config.lighting = v;
                    // Dependent widgets are greyed out or enabled live here. dependsOn only sets
                    // their state at build time.
                    needsLighting.forEach(b -> b.active = v);
                }),
                w -> dependsOn(needsLighting, config.lighting,
                        toggle("shadows", w, () -> config.shadows, v -> config.shadows = v)),
                w -> dependsOn(needsLighting, config.lighting, qualityButton(w, config)),
                w -> dependsOn(needsLighting, config.lighting,
                        toggle("colored_light", w, () -> config.coloredLight, v -> config.coloredLight = v)),
                w -> toggle("glow", w, () -> config.glow, v -> config.glow = v),
                w -> toggle("god_rays", w, () -> config.godRays, v -> config.godRays = v)));
        int y1 = section(x1, sectionTop, colWidth, "\u2248 ", "water", AQUA, List.of(
                w -> toggle("water", w, () -> config.water, v -> {
                    config.water = v;
                    needsWater.forEach(b -> b.active = v);
                }),
                w -> dependsOn(needsWater, config.water,
                        toggle("reflections", w, () -> config.reflections, v -> config.reflections = v)),
                w -> toggle("puddles", w, () -> config.puddles, v -> config.puddles = v),
                w -> toggle("caustics", w, () -> config.caustics, v -> config.caustics = v)));
        y1 = section(x1, y1 + GAP, colWidth, "\u2726 ", "sky", PURPLE, List.of(
                w -> toggle("clouds", w, () -> config.clouds, v -> config.clouds = v),
                w -> toggle("galaxy", w, () -> config.galaxy, v -> config.galaxy = v),
                w -> toggle("end_sky", w, () -> config.endSky, v -> config.endSky = v),
                w -> toggle("portal", w, () -> config.portal, v -> config.portal = v)));
        int y2 = section(x2, sectionTop, colWidth, "\u273F ", "nature", GREEN, List.of(
                w -> toggle("waving", w, () -> config.waving, v -> config.waving = v),
                w -> new StrengthSlider(w, "wave_strength", config.waveStrength, v -> config.waveStrength = v)));
        y2 = section(x2, y2 + GAP, colWidth, "\u25C6 ", "image", PINK, List.of(
                w -> toggle("pbr", w, () -> config.pbr, v -> config.pbr = v),
                w -> toggle("bloom", w, () -> config.bloom, v -> config.bloom = v),
                w -> new StrengthSlider(w, "bloom_strength", config.bloomStrength, v -> config.bloomStrength = v),
                w -> toggle("color_grading", w, () -> config.colorGrading, v -> config.colorGrading = v)));
        // The lowest of the three columns. It decides whether the keybind hint has room.
        this.contentBottom = Math.max(y0, Math.max(y1, y2));

        // An info block — renderer/Sodium/PBR status — below the lighting column. Only shown
        // when there is room; on short screens it folds into the master switch's hover tooltip instead.
        List<Component> infoLines = infoLines();
        // For three info lines this is 14 + 30 + 4 + 2 = 50 px, the same shape as section() with
        // LINE in place of row.
        int infoH = HEADER + infoLines.size() * LINE + PADDING + 2;
        // The limit height - 41 keeps the info panel above the keybind hint at height - 38 and the
        // bottom buttons at height - 26.
        if (y0 + GAP + infoH <= this.height - 41) {
            panels.add(new Panel(x0, y0 + GAP, colWidth, infoH,
                    Component.literal("\u25C7 ").append(Component.translatable("notlighting.section.info")),
                    SILVER, infoLines));
            // Counted in contentBottom so the hint check also keeps clear of the info panel.
            this.contentBottom = Math.max(this.contentBottom, y0 + GAP + infoH);
        } else {
            // This trailing newline, plus the newline before each info line, leaves one blank line
            // between the normal tooltip text and the diagnostics.
            MutableComponent tip = Component.translatable("notlighting.option.enabled.tooltip").append("\n");
            for (Component line : infoLines) {
                tip.append("\n").append(line);
            }
            // The withTooltip lambda reads this field again on every toggle, so assigning it keeps
            // the info lines after a click. setTooltip only covers the tooltip shown right now.
            this.masterTooltip = tip;
            master.setTooltip(Tooltip.create(tip));
        }

        // The bottom row: Defaults + Done side by side near the bottom of the screen, so the
        // keybind hint can sit in the strip between the columns and these buttons.
        int bottomY = this.height - 26;
        this.addRenderableWidget(Button.builder(Component.translatable("notlighting.screen.defaults"), b -> resetDefaults())
                .bounds(this.width / 2 - 154, bottomY, 150, BUTTON_H)
                .tooltip(Tooltip.create(Component.translatable("notlighting.screen.defaults.tooltip")))
                .build());
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds(this.width / 2 + 4, bottomY, 150, BUTTON_H)
                .build());
    }

    /**
     * Initialised at construction, before init first runs, so the master tooltip lambda never sees
     * null.
     */
    private Component masterTooltip = Component.empty();

    /** Tie a widget to a parent switch's list — disabled options are greyed out, not hidden. */
    private static <T extends AbstractWidget> T dependsOn(List<AbstractWidget> deps, boolean active, T widget) {
        // The starting state comes from the parent option's saved value, so a rebuilt screen greys
        // out the same widgets.
        widget.active = active;
        deps.add(widget);
        return widget;
    }

    /** Build one coloured-header panel at the given spot and add its widgets; returns the panel's bottom y. */
    private int section(int x, int y, int width, String icon, String key, int color, List<WidgetFactory> factories) {
        int innerW = width - 2 * PADDING;
        // Six rows at row 22 give 14 + 132 + 4 - 2 = 148 px. Each row is 20 px of widget plus 1-2
        // px of spacing.
        int h = HEADER + factories.size() * row + PADDING - 2;
        panels.add(new Panel(x, y, width, h,
                Component.literal(icon).append(Component.translatable("notlighting.section." + key)), color, List.of()));
        int wy = y + HEADER;
        for (WidgetFactory f : factories) {
            // Widgets are built at 0,0 with the inner width and positioned afterwards, so
            // factories never need to know the layout.
            AbstractWidget widget = f.create(innerW);
            widget.setX(x + PADDING);
            widget.setY(wy);
            this.addRenderableWidget(widget);
            wy += row;
        }
        return y + h;
    }

    /** Live, read-only diagnostics for the info panel. */
    private List<Component> infoLines() {
        List<Component> lines = new ArrayList<>();
        String backend = "?";
        String device = "";
        // backend is set before name() is read, so if only the second call throws, the renderer
        // still shows and the device line is skipped.
        try { // falls back to "?" when the device info is unavailable
            backend = RenderSystem.getDevice().getDeviceInfo().backendName();
            device = RenderSystem.getDevice().getDeviceInfo().name();
        } catch (RuntimeException ignored) {
        }
        lines.add(Component.translatable("notlighting.info.renderer").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(backend).withStyle(ChatFormatting.WHITE)));
        // The device line is left out when the name could not be read or is empty.
        if (!device.isEmpty()) lines.add(Component.literal(device).withStyle(ChatFormatting.DARK_GRAY));

        MutableComponent sodium = Component.literal("Sodium: ").withStyle(ChatFormatting.GRAY);
        // Three states: Sodium not loaded, loaded and active, or loaded but not confirmed active.
        if (!SodiumCompat.isLoaded()) {
            sodium.append(Component.translatable("notlighting.info.sodium.none").withStyle(ChatFormatting.WHITE));
        } else if (SodiumCompat.isActive()) {
            sodium.append(Component.translatable("notlighting.info.sodium.active").withStyle(ChatFormatting.GREEN));
        } else {
            sodium.append(Component.translatable("notlighting.info.sodium.unknown").withStyle(ChatFormatting.RED));
        }
        lines.add(sodium);

        MutableComponent pbr = Component.translatable("notlighting.info.pbr").withStyle(ChatFormatting.GRAY);
        if (!NotLightingClient.config().wantsPbr()) {
            pbr.append(Component.translatable("notlighting.info.pbr.off").withStyle(ChatFormatting.WHITE));
        } else if (PbrTextures.count() > 0) {
            pbr.append(Component.translatable("notlighting.info.pbr.count", PbrTextures.count()).withStyle(ChatFormatting.GREEN));
        } else {
            pbr.append(Component.translatable("notlighting.info.pbr.none").withStyle(ChatFormatting.WHITE));
        }
        lines.add(pbr);
        return lines;
    }

    /** A shadow-quality cycler over steps 0/1/2, shown as a colour-coded word. */
    private static CycleButton<Integer> qualityButton(int width, NotLightingConfig config) {
        return CycleButton.builder(v -> Component.translatable("notlighting.quality." + v)
                        .withStyle(v == 0 ? ChatFormatting.GRAY : v == 1 ? ChatFormatting.YELLOW : ChatFormatting.GOLD),
                        config.shadowQuality)
                .withValues(0, 1, 2)
                .withTooltip(v -> Tooltip.create(Component.translatable("notlighting.option.shadow_quality.tooltip")))
                .create(0, 0, width, BUTTON_H, Component.translatable("notlighting.option.shadow_quality"),
                        (b, v) -> {
                            config.shadowQuality = v;
                            save();
                        });
    }

    /**
     * The Supplier is read only once, when the widget is built. After that the button keeps its
     * own state until a rebuild.
     */
    private CycleButton<Boolean> toggle(String name, int width, Supplier<Boolean> get, Consumer<Boolean> set) {
        return CycleButton.booleanBuilder(
                        Component.translatable("notlighting.state.on").withStyle(ChatFormatting.GREEN),
                        Component.translatable("notlighting.state.off").withStyle(ChatFormatting.RED),
                        get.get())
                .withTooltip(v -> Tooltip.create(Component.translatable("notlighting.option." + name + ".tooltip")))
                .create(0, 0, width, BUTTON_H, Component.translatable("notlighting.option." + name),
                        (b, v) -> {
                            set.accept(v);
                            save();
                        });
    }

    private static void save() {
        NotLightingClient.config().save();
    }

    private void resetDefaults() {
        // Reset to defaults and save, then rebuild so every widget re-reads the values.
        NotLightingClient.config().resetToDefaults();
        // Save first, then rebuild. init then reads the reset config, and every widget and
        // dependency greying shows the defaults.
        save();
        this.rebuildWidgets();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // Draw a translucent, colour-coded header + body for each panel.
        for (Panel panel : panels) {
            int x = panel.x;
            int y = panel.y;
            int x2 = x + panel.w;
            graphics.fill(x, y, x2, y + panel.h, 0xB80C0E14);                                     // body
            // The header keeps the panel's RGB but swaps in its own alpha, fading from 0x50 at the
            // top to 0x08.
            graphics.fillGradient(x, y, x2, y + HEADER,
                    (panel.color & 0x00FFFFFF) | 0x50000000, (panel.color & 0x00FFFFFF) | 0x08000000); // header tint
            graphics.fill(x, y, x2, y + 1, panel.color);       // coloured top accent line
            graphics.outline(x, y, panel.w, panel.h, 0x40FFFFFF); // soft border
            // TextColor.fromRgb takes RGB only, so the alpha byte is masked off.
            graphics.text(this.font, panel.title.copy().withStyle(
                    Style.EMPTY.withColor(TextColor.fromRgb(panel.color & 0x00FFFFFF)).withBold(true)),
                    x + PADDING + 1, y + 4, 0xFFFFFFFF, true);
            int ly = y + HEADER + 1;
            for (Component line : panel.lines) {
                // The clip width matches the PADDING + 1 inset on both sides of the panel.
                graphics.text(this.font, clip(line, panel.w - 2 * PADDING - 2), x + PADDING + 1, ly, 0xFFFFFFFF, true);
                ly += LINE;
            }
        }
    }

    /** Truncate a line to a pixel width, appending an ellipsis, so info text never overflows a panel. */
    private Component clip(Component line, int maxWidth) {
        // A clipped line is rebuilt from its flat text with only the root style. Colours from
        // appended parts, such as the white or green values, are dropped. If not even the ellipsis
        // fits, only the ellipsis is returned.
        if (this.font.width(line) <= maxWidth) return line;
        String text = line.getString();
        while (!text.isEmpty() && this.font.width(text + "\u2026") > maxWidth) {
            text = text.substring(0, text.length() - 1);
        }
        return Component.literal(text + "\u2026").withStyle(line.getStyle());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        // Gradient title, scaled 2x. Sits a little lower on the roomier layout.
        int titleY = masterY >= 38 ? 7 : 4;
        graphics.pose().pushMatrix();
        // Translate first, then scale. The x passed to text() is then in 2x units, so half the
        // unscaled width centres the title.
        graphics.pose().translate(this.width / 2f, titleY);
        graphics.pose().scale(2.0f, 2.0f);
        Component title = gradientTitle();
        graphics.text(this.font, title, -this.font.width(title) / 2, 0, 0xFFFFFFFF, true);
        graphics.pose().popMatrix();

        // Subtitle under the title — when there is room for it.
        if (masterY >= 38) {
            // Drawn 18 px below the title so it clears the 2x-scaled text.
            graphics.centeredText(this.font,
                    Component.translatable("notlighting.screen.subtitle").withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC),
                    this.width / 2, titleY + 18, 0xFFFFFFFF);
        }

        // A faint hint of the two rebindable keys, in the strip just above the bottom buttons —
        // only when the columns leave that strip free.
        if (this.contentBottom + GAP / 2 <= this.height - 38) {
            KeyMapping[] keys = NotLightingClient.keyMappings();
            // keyMappings() must hold at least two entries. keys[1] fills the first placeholder of
            // the hint and keys[0] the second.
            MutableComponent hint = Component.translatable("notlighting.screen.hint",
                    keys[1].getTranslatedKeyMessage().copy().withStyle(ChatFormatting.YELLOW),
                    keys[0].getTranslatedKeyMessage().copy().withStyle(ChatFormatting.YELLOW))
                    .withStyle(ChatFormatting.GRAY);
            graphics.centeredText(this.font, hint, this.width / 2, this.height - 38, 0xFFFFFFFF);
        }
    }

    /** Title: a light grey "Not" followed by "Lighting" fading from gold to orange. */
    private static Component gradientTitle() {
        MutableComponent out = Component.literal("Not").withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xF2F2F2)));
        String lighting = "Lighting";
        int from = 0xFFD54A;
        int to = 0xFF7A3D;
        for (int i = 0; i < lighting.length(); i++) {
            // t runs from 0 to 1 over the eight letters (i / 7), so the first letter gets exactly
            // 'from' and the last exactly 'to'.
            int rgb = lerp(from, to, (float) i / (lighting.length() - 1));
            out.append(Component.literal(String.valueOf(lighting.charAt(i)))
                    .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(rgb))));
        }
        return out;
    }

    private static int lerp(int a, int b, float t) {
        // Each channel is interpolated on its own and truncated toward zero. For green, 0xD5 to
        // 0x7A at t = 0.5 gives 213 - 45.5 = 167. The result has no alpha byte, as
        // TextColor.fromRgb expects.
        int r = (int) (((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * t);
        int g = (int) (((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * t);
        int blu = (int) ((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
        return (r << 16) | (g << 8) | blu;
    }

    @Override
    public void onClose() {
        save();
        // The config is saved again on close before returning to the parent. A null parent means
        // no screen is shown afterwards.
        this.minecraft.gui.setScreen(this.parent);
    }

    /** A colour-headed group of related options. The info block reuses it with no widgets. */
    private record Panel(int x, int y, int w, int h, Component title, int color, List<Component> lines) {}

    /** Builds a widget at a given width (the actual x/y are set by {@link #section}). */
    private interface WidgetFactory {
        AbstractWidget create(int width);
    }

    /** A slider for a 0..2 multiplier strength, with the value shown as a percentage. */
    private static final class StrengthSlider extends AbstractSliderButton {
        private final String key;
        private final Consumer<Float> set;

        StrengthSlider(int width, String key, float current, Consumer<Float> set) {
            // The slider position runs 0..1 and maps to a strength of 0..2, so a strength of 1.0
            // starts at the midpoint.
            super(0, 0, width, BUTTON_H, Component.empty(), current / 2.0);
            this.key = key;
            this.set = set;
            setTooltip(Tooltip.create(Component.translatable("notlighting.option." + key + ".tooltip")));
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // Slider position 0.5 shows as 100%. The label uses the raw position, so it can differ
            // slightly from the snapped value that is stored: position 0.51 shows 102% but stores
            // 1.0.
            int percent = (int) Math.round(this.value * 200);
            setMessage(Component.translatable("notlighting.option." + this.key)
                    .append(": ").append(Component.literal(percent + "%").withStyle(ChatFormatting.GOLD)));
        }

        @Override
        protected void applyValue() {
            // Snap to 0.05 steps.
            float strength = (float) (Math.round(this.value * 40) / 20.0);
            this.set.accept(strength);
            // Every slider step writes the config to disk straight away, just as the toggles do.
            save();
        }
    }
}
