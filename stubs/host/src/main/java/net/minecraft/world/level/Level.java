// Stand-in for Minecraft: a dimension's world: chunks, time, weather and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create("dimension", Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create("dimension", Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create("dimension", Identifier.withDefaultNamespace("the_end"));

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final Holder<Biome> defaultBiome;
    private final Long2ObjectOpenHashMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final TickRateManager tickRateManager = new TickRateManager();
    private long dayTime;
    private long gameTime;
    private float rainLevel;
    private float thunderLevel;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, Biome biome) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.defaultBiome = Holder.direct(biome);
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public int getMinY() {
        return dimensionType.minY();
    }

    /** The highest block y, inclusive. */
    public int getMaxY() {
        return dimensionType.minY() + dimensionType.height() - 1;
    }

    /**
     * Fixed at 63 for every dimension here; the game takes it from the dimension's generator, for
     * example 32 in the Nether.
     */
    public int getSeaLevel() {
        return 63;
    }

    public int getSectionIndex(int y) {
        return (y >> 4) - (getMinY() >> 4);
    }

    private static long key(int chunkX, int chunkZ) {
        return (long) chunkX << 32 | (chunkZ & 0xFFFFFFFFL);
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.containsKey(key(chunkX, chunkZ));
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(key(chunkX, chunkZ),
            k -> new LevelChunk(chunkX, chunkZ, getMinY(), dimensionType.height(), defaultBiome));
    }

    public Iterable<LevelChunk> loadedChunks() {
        return chunks.values();
    }

    /**
     * Heights outside the world give plain air here, where the game gives void air.
     */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = pos.getY() < getMinY() || pos.getY() > getMaxY() ? null
            : chunks.get(key(pos.getX() >> 4, pos.getZ() >> 4));
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos.getX(), pos.getY(), pos.getZ());
    }

    public boolean setBlock(BlockPos pos, BlockState state) {
        if (pos.getY() < getMinY() || pos.getY() > getMaxY()) return false;
        getChunk(pos.getX() >> 4, pos.getZ() >> 4).setBlockState(pos.getX(), pos.getY(), pos.getZ(), state);
        onBlockChanged(pos);
        return true;
    }

    protected void onBlockChanged(BlockPos pos) {
    }

    /** The first free y above the column's highest block of that kind, or the minimum y. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        if (!hasChunk(x >> 4, z >> 4)) return getMinY();
        LevelChunk chunk = getChunk(x >> 4, z >> 4);
        for (int y = getMaxY(); y >= getMinY(); y--) {
            if (type.isOpaque(chunk.getBlockState(x, y, z))) return y + 1;
        }
        return getMinY();
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4) ? getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBiome() : defaultBiome;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public long getGameTime() {
        return gameTime;
    }

    /**
     * Returns the current level only; the game blends the previous and current tick's levels by
     * partialTick.
     */
    public float getRainLevel(float partialTick) {
        return rainLevel;
    }

    public void setRainLevel(float rainLevel) {
        this.rainLevel = rainLevel;
    }

    /**
     * Nothing sets the thunder level here, so this is always zero.
     */
    public float getThunderLevel(float partialTick) {
        return thunderLevel * getRainLevel(partialTick);
    }

    /** The sun's angle as a fraction of a turn, 0 at noon. */
    public float getTimeOfDay(float partialTick) {
        double fraction = ((dayTime + partialTick) / 24000.0 - 0.25) % 1.0;
        return (float) (fraction < 0 ? fraction + 1.0 : fraction);
    }

    public TickRateManager tickRateManager() {
        return tickRateManager;
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void tick() {
        gameTime++;
        if (dimensionType.hasSkyLight()) dayTime++;
        if (!tickRateManager.isFrozen()) {
            for (Entity entity : List.copyOf(entities)) entity.tick();
        }
    }
}
