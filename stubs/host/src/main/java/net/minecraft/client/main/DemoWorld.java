// Stand-in for Minecraft: the small world the stand-in game plays in: a few chunks of terrain with
// water, a tree, plants, vines, ores, glass and light sources, the player and a few other entities.
package net.minecraft.client.main;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.dimension.DimensionType;

public final class DemoWorld {
    /** Chunks -RADIUS .. RADIUS-1 on both axes. */
    public static final int RADIUS = 3;
    public static final int SURFACE = 64;

    private DemoWorld() {
    }

    /** Builds the dimension's level and puts the player in it, at the world's centre. */
    public static ClientLevel enter(Minecraft minecraft, ResourceKey<Level> dimension) {
        ClientLevel level = build(dimension);
        LocalPlayer player = new LocalPlayer();
        player.moveTo(0.5, surface(dimension) + 1, 0.5);
        minecraft.setLevel(level, player);
        return level;
    }

    private static int surface(ResourceKey<Level> dimension) {
        return dimension == Level.OVERWORLD ? SURFACE : 40;
    }

    /**
     * Minecraft's client gets its level from the server it joins; here each dimension's level is
     * built in memory from fixed blocks and mobs.
     */
    public static ClientLevel build(ResourceKey<Level> dimension) {
        if (dimension == Level.NETHER) {
            ClientLevel level = new ClientLevel(Level.NETHER, DimensionType.NETHER, Biomes.NETHER_WASTES);
            fill(level, 0, 40, Blocks.NETHERRACK);
            for (int x = 4; x < 8; x++) for (int z = 4; z < 8; z++) set(level, x, 40, z, Blocks.LAVA);
            for (int y = 41; y < 44; y++) set(level, -4, y, -4, Blocks.NETHER_PORTAL);
            set(level, 2, 41, 2, Blocks.GLOWSTONE);
            return level;
        }
        if (dimension == Level.END) {
            ClientLevel level = new ClientLevel(Level.END, DimensionType.END, Biomes.THE_END);
            fill(level, 30, 40, Blocks.END_STONE);
            addMobs(level, 41);
            return level;
        }
        ClientLevel level = new ClientLevel(Level.OVERWORLD, DimensionType.OVERWORLD, Biomes.PLAINS);
        fill(level, -64, SURFACE - 4, Blocks.STONE);
        for (int x = -RADIUS * 16; x < RADIUS * 16; x++) {
            for (int z = -RADIUS * 16; z < RADIUS * 16; z++) {
                set(level, x, SURFACE - 3, z, Blocks.DIRT);
                set(level, x, SURFACE - 2, z, Blocks.DIRT);
                set(level, x, SURFACE - 1, z, Blocks.GRASS_BLOCK);
            }
        }
        // Ores in the stone, a pond, a tree with a vine, plants, glass and lights.
        set(level, 3, SURFACE - 6, 3, Blocks.COAL_ORE);
        set(level, 4, SURFACE - 7, 3, Blocks.IRON_ORE);
        set(level, 5, SURFACE - 9, 4, Blocks.DIAMOND_ORE);
        for (int x = 6; x < 12; x++) {
            for (int z = -6; z < 0; z++) {
                set(level, x, SURFACE - 1, z, Blocks.WATER);
                set(level, x, SURFACE - 2, z, Blocks.WATER);
                set(level, x, SURFACE - 3, z, Blocks.SAND);
            }
        }
        set(level, 8, SURFACE - 2, -3, Blocks.KELP);
        for (int y = SURFACE; y < SURFACE + 5; y++) set(level, -6, y, -6, Blocks.OAK_LOG);
        for (int x = -8; x <= -4; x++) {
            for (int z = -8; z <= -4; z++) {
                for (int y = SURFACE + 3; y < SURFACE + 6; y++) {
                    if (level.getBlockState(new BlockPos(x, y, z)).isAir()) set(level, x, y, z, Blocks.OAK_LEAVES);
                }
            }
        }
        set(level, -9, SURFACE + 4, -6, Blocks.VINE);
        set(level, -9, SURFACE + 3, -6, Blocks.VINE);
        set(level, 2, SURFACE, -2, Blocks.SHORT_GRASS);
        set(level, 3, SURFACE, -2, Blocks.POPPY);
        level.setBlock(new BlockPos(4, SURFACE, -2), Blocks.TALL_GRASS.defaultBlockState()
            .setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER));
        level.setBlock(new BlockPos(4, SURFACE + 1, -2), Blocks.TALL_GRASS.defaultBlockState()
            .setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER));
        set(level, 9, SURFACE, -4, Blocks.LILY_PAD);
        set(level, -2, SURFACE, 3, Blocks.GLASS);
        set(level, 0, SURFACE, 4, Blocks.TORCH);
        set(level, 12, SURFACE, 12, Blocks.LANTERN);
        set(level, -12, SURFACE, 12, Blocks.SOUL_LANTERN);
        set(level, 12, SURFACE, -12, Blocks.GLOWSTONE);
        set(level, -3, SURFACE, 6, Blocks.IRON_BLOCK);
        level.setDayTime(6000);
        addMobs(level, SURFACE);
        return level;
    }

    /** A pig in front of the player, a zombie behind and a sheep to the side. */
    private static void addMobs(ClientLevel level, int y) {
        spawn(level, "pig", 0.9F, 0.9F, 0.5, y, 8.5);
        spawn(level, "zombie", 0.6F, 1.95F, 0.5, y, -10.5);
        spawn(level, "sheep", 0.9F, 1.3F, 9.5, y, 1.5);
    }

    /**
     * Minecraft builds an entity from an EntityType and a level; this stub's entity is only a type
     * name with a width and height, added to the level separately.
     */
    public static Entity spawn(ClientLevel level, String type, float width, float height, double x, double y, double z) {
        Entity entity = new Entity(type, width, height);
        entity.moveTo(x, y, z);
        level.addEntity(entity);
        return entity;
    }

    private static void fill(ClientLevel level, int fromY, int toY, Block block) {
        for (int x = -RADIUS * 16; x < RADIUS * 16; x++) {
            for (int z = -RADIUS * 16; z < RADIUS * 16; z++) {
                for (int y = fromY; y <= toY; y++) set(level, x, y, z, block);
            }
        }
    }

    private static void set(ClientLevel level, int x, int y, int z, Block block) {
        level.setBlock(new BlockPos(x, y, z), block.defaultBlockState());
    }
}
