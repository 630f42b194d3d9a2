// Stand-in for Minecraft: block settings, and the base of every block state.
package net.minecraft.world.level.block.state;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * All states of one block answer from its single Properties object, so they share fluid, shape,
 * occlusion and map colour; the game works these out per state, partly through the block's own
 * methods.
 */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** Block settings: light, collision, occlusion, map colour, fluid and tags. */
    public static class Properties {
        ToIntFunction<BlockState> lightEmission = state -> 0;
        int lightDampening = 15;
        boolean collision = true;
        boolean occludes = true;
        boolean air;
        MapColor mapColor = MapColor.STONE;
        FluidState fluid = FluidState.EMPTY;
        VoxelShape shape = VoxelShape.BLOCK;
        final Set<TagKey<Block>> tags = new HashSet<>();

        public static Properties of() {
            return new Properties();
        }

        public Properties lightLevel(ToIntFunction<BlockState> emission) {
            this.lightEmission = emission;
            return this;
        }

        public Properties lightBlock(int dampening) {
            this.lightDampening = dampening;
            return this;
        }

        /** No collision and no occlusion: plants, torches. */
        public Properties noCollision() {
            this.collision = false;
            this.occludes = false;
            this.lightDampening = 0;
            this.shape = VoxelShape.EMPTY;
            return this;
        }

        /** Collides but lets light and sight through: glass, leaves. */
        public Properties noOcclusion() {
            this.occludes = false;
            this.lightDampening = 0;
            return this;
        }

        public Properties air() {
            noCollision();
            this.air = true;
            return this;
        }

        public Properties mapColor(MapColor color) {
            this.mapColor = color;
            return this;
        }

        public Properties fluid(FluidState fluid) {
            this.fluid = fluid;
            return this;
        }

        public Properties shape(VoxelShape shape) {
            this.shape = shape;
            return this;
        }

        public boolean blocksMotionInHeightmap() {
            return collision && !air;
        }

        @SafeVarargs
        public final Properties tags(TagKey<Block>... tags) {
            this.tags.addAll(Set.of(tags));
            return this;
        }
    }

    /** Everything a block state answers; each state is one set of property values of one block. */
    public abstract static class BlockStateBase {
        private final Block owner;
        private final Map<Property<?>, Comparable<?>> values;

        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            this.owner = owner;
            this.values = Map.copyOf(values);
        }

        public Block getBlock() {
            return owner;
        }

        public Map<Property<?>, Comparable<?>> getValues() {
            return values;
        }

        public boolean hasProperty(Property<?> property) {
            return values.containsKey(property);
        }

        @SuppressWarnings("unchecked")
        public <T extends Comparable<T>> T getValue(Property<T> property) {
            Comparable<?> value = values.get(property);
            if (value == null) {
                throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
            }
            return (T) value;
        }

        public int getLightEmission() {
            return owner.properties().lightEmission.applyAsInt((BlockState) this);
        }

        public int getLightDampening() {
            return owner.properties().lightDampening;
        }

        public FluidState getFluidState() {
            return owner.properties().fluid;
        }

        public boolean isAir() {
            return owner.properties().air;
        }

        public boolean canOcclude() {
            return owner.properties().occludes;
        }

        public boolean blocksMotion() {
            return owner.properties().collision && !owner.properties().air;
        }

        /**
         * Tags here are a fixed set given through Properties.tags, while the game checks the
         * block's registry holder, whose tags come from loaded data.
         */
        public boolean is(TagKey<Block> tag) {
            return owner.properties().tags.contains(tag);
        }

        public boolean is(Block block) {
            return owner == block;
        }

        /**
         * Level and pos are unused here, whereas the game asks the block's getShape with the
         * state, level and position.
         */
        public VoxelShape getShape(BlockGetter level, BlockPos pos) {
            return owner.properties().shape;
        }

        public MapColor getMapColor(BlockGetter level, BlockPos pos) {
            return owner.properties().mapColor;
        }

        @Override
        public String toString() {
            return owner + (values.isEmpty() ? "" : values.toString());
        }
    }
}
