// Stand-in for Minecraft: one state of a block.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState extends BlockBehaviour.BlockStateBase {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    /** The state of the same block with one property changed. */
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Map<Property<?>, Comparable<?>> changed = new HashMap<>(getValues());
        if (!changed.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " on " + getBlock());
        }
        changed.put(property, value);
        return getBlock().stateFor(changed);
    }
}
