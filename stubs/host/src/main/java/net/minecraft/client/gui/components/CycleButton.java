// Stand-in for Minecraft: a button that cycles through a list of values on each click.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
    private final Component label;
    private final List<T> values;
    private final Function<T, Component> stringifier;
    private final Function<T, Tooltip> tooltipFactory;
    private final OnValueChange<T> onChange;
    private T value;

    private CycleButton(int x, int y, int width, int height, Component label, Builder<T> builder, OnValueChange<T> onChange) {
        super(x, y, width, height, label);
        this.label = label;
        // An empty value list falls back to the initial value alone; Minecraft's builder throws
        // IllegalStateException when no values are given.
        this.values = List.copyOf(builder.values.isEmpty() ? List.of(builder.initialValue) : builder.values);
        this.stringifier = builder.stringifier;
        this.tooltipFactory = builder.tooltipFactory;
        this.onChange = onChange;
        setValue(builder.initialValue);
    }

    public static Builder<Boolean> booleanBuilder(Component on, Component off, boolean initialValue) {
        return new Builder<Boolean>(v -> v ? on : off, initialValue).withValues(true, false);
    }

    public static <T> Builder<T> builder(Function<T, Component> valueStringifier, T initialValue) {
        return new Builder<>(valueStringifier, initialValue);
    }

    public T getValue() { return value; }

    /** Shows the value (message and tooltip) without calling the change callback. */
    public void setValue(T value) {
        this.value = value;
        Component shown = stringifier.apply(value);
        setMessage(label.copy().append(": ").append(shown));
        if (tooltipFactory != null) setTooltip(tooltipFactory.apply(value));
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // Always steps forward; Minecraft steps back when Shift is held.
        T next = values.get((values.indexOf(value) + 1) % values.size());
        setValue(next);
        onChange.onValueChange(this, next);
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static final class Builder<T> {
        private final Function<T, Component> stringifier;
        private final T initialValue;
        private final List<T> values = new ArrayList<>();
        private Function<T, Tooltip> tooltipFactory;

        private Builder(Function<T, Component> stringifier, T initialValue) {
            this.stringifier = stringifier;
            this.initialValue = initialValue;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) { return withValues(List.of(values)); }

        public Builder<T> withValues(Collection<T> values) {
            this.values.clear();
            this.values.addAll(values);
            return this;
        }

        public Builder<T> withTooltip(Function<T, Tooltip> tooltipFactory) {
            this.tooltipFactory = tooltipFactory;
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component label, OnValueChange<T> onChange) {
            return new CycleButton<>(x, y, width, height, label, this, onChange);
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component label) {
            return create(x, y, width, height, label, (button, value) -> { });
        }
    }
}
