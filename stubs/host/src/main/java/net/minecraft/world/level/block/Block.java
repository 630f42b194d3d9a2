// Stand-in for Minecraft: a block type with its states.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block extends BlockBehaviour {
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new LinkedHashMap<>();
    private final BlockState defaultState;

    public Block(Properties properties) {
        super(properties);
        List<Property<?>> declared = new ArrayList<>();
        createBlockStateDefinition(declared);
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new HashMap<>());
        for (Property<?> property : declared) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> combo : combos) {
                for (Comparable<?> value : property.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> copy = new HashMap<>(combo);
                    copy.put(property, value);
                    next.add(copy);
                }
            }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> combo : combos) {
            states.put(Map.copyOf(combo), new BlockState(this, combo));
        }
        // The first combination becomes the default here; the game lets each block register its
        // own default state.
        this.defaultState = states.values().iterator().next();
    }

    /** Subclasses add the properties their states have. */
    protected void createBlockStateDefinition(List<Property<?>> builder) {
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public BlockState stateFor(Map<Property<?>, Comparable<?>> values) {
        BlockState state = states.get(Map.copyOf(values));
        if (state == null) {
            throw new IllegalArgumentException("No state " + values + " of " + this);
        }
        return state;
    }

    public Properties properties() {
        return properties;
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
