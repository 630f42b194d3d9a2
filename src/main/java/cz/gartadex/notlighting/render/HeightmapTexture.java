package cz.gartadex.notlighting.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.Arrays;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.lwjgl.system.MemoryUtil;

/**
 * A camera-centred, wrapping 256x256 height map of the terrain, rescanned a few rows per frame.
 * The texture is 512x256: the left half holds the terrain map, the right half a cloud map.
 *
 * Terrain texel layout (RGBA8):
 *   .r/.g -> surface top above the level's minimum Y in 1/8 blocks, 16 bits (.r high, .g low);
 *   .b    -> 0 = column not loaded, 1 = no water, 2.. = 2 + water surface above the leafless top
 *            in 1/8 blocks;
 *   .a    -> height of the top above the leafless top in 1/8 blocks.
 */
public final class HeightmapTexture {
    /**
     * Must stay a power of two: rows, columns and world coordinates are wrapped with & (SIZE - 1).
     */
    public static final int SIZE = 256;
    private static final int HALF = SIZE / 2;
    /**
     * Once filled, a full pass takes 256 / 8 = 32 frames; the first fill takes 256 / 32 = 8.
     */
    private static final int ROWS_PER_FRAME = 8;
    /** Rows scanned per frame until the whole window has been filled. */
    private static final int FAST_ROWS_PER_FRAME = 32;
    /** A camera move larger than this (in blocks) restarts the scan. */
    private static final int TELEPORT_DISTANCE = 64;
    /** Maximum number of blocks scanned down per column. */
    private static final int FLUID_STEPS = 12;

    private static GpuTexture texture;
    private static GpuTextureView view;
    private static ByteBuffer data;
    /** Per-row maximum of the packed top, used by {@link #highestTop}. */
    private static final int[] rowMax = new int[SIZE];
    /**
     * Next row to scan. It always stays a multiple of the current strip, so a strip never runs
     * past row 255.
     */
    private static int cursor;
    private static ClientLevel lastLevel;
    /** Rows written since the last level change / reset, capped at SIZE. */
    private static int filledRows;
    private static int lastCenterX;
    private static int lastCenterZ;

    /**
     * Shared and reused by every scan; the fluid-height and shape calls read it, so it must not
     * change between set and those reads.
     */
    private static final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
    /** Water result of the last {@link #columnTop8} call, -1 when no water was found. */
    private static int scanWater8;

    private HeightmapTexture() {
    }

    /** Creates the texture and its CPU copy on first use, with both halves zeroed. */
    public static void ensureTexture() {
        if (texture == null) {
            // 512 wide: the left 256 columns hold terrain, the right 256 the cloud map.
            texture = RenderSystem.getDevice().createTexture(() -> "NotLighting height map",
                    GpuTexture.USAGE_COPY_DST | GpuTexture.USAGE_TEXTURE_BINDING,
                    GpuFormat.RGBA8_UNORM, SIZE * 2, SIZE, 1, 1);
            view = RenderSystem.getDevice().createTextureView(texture);
            // The CPU copy holds only the terrain half, 256 × 256 × 4 = 262144 bytes.
            data = MemoryUtil.memCalloc(SIZE * SIZE * 4);
            RenderSystem.getDevice().createCommandEncoder().writeToTexture(texture,
                    data, 0, 0, 0, 0, SIZE, SIZE);
            // The same zeroed buffer also clears the cloud half.
            RenderSystem.getDevice().createCommandEncoder().writeToTexture(texture,
                    data, 0, 0, SIZE, 0, SIZE, SIZE);
        }
    }

    /** Uploads a full cloud map into the right half of the texture. */
    public static void writeCloudMap(ByteBuffer buffer) {
        ensureTexture();
        // The buffer must hold a full 256 × 256 RGBA8 image (262144 bytes).
        RenderSystem.getDevice().createCommandEncoder().writeToTexture(texture,
                buffer, 0, 0, SIZE, 0, SIZE, SIZE);
    }

    /**
     * Rescans the next few rows of the window around the camera XZ and uploads them. Does nothing
     * but make sure the texture exists when there is no level or the map isn't wanted.
     */
    public static void update(ClientLevel level, int centerX, int centerZ, boolean active) {
        ensureTexture();
        // While inactive, level tracking and the cursor stay frozen.
        if (level == null || !active) {
            return;
        }
        if (level != lastLevel) {
            // New level: clear everything and restart the scan around the camera.
            lastLevel = level;
            // Only the CPU copy is cleared; texture rows keep old data until rescanned, and
            // ready() stays false until then.
            MemoryUtil.memSet(data, 0);
            Arrays.fill(rowMax, Integer.MIN_VALUE);
            filledRows = 0;
            cursor = 0;
            lastCenterX = centerX;
            lastCenterZ = centerZ;
        } else if (Math.abs(centerX - lastCenterX) > TELEPORT_DISTANCE
                || Math.abs(centerZ - lastCenterZ) > TELEPORT_DISTANCE) {
            // Large jump: restart the scan around the new position.
            Arrays.fill(rowMax, Integer.MIN_VALUE);
            // Old data is kept, but lowestTop and ready() refuse until all rows are scanned again.
            filledRows = 0;
            cursor = 0;
            lastCenterX = centerX;
            lastCenterZ = centerZ;
        }
        // Re-anchoring at each pass start means steady walking never counts as a teleport.
        if (cursor == 0) {
            // Each pass over the window starts at the current camera position.
            lastCenterX = centerX;
            lastCenterZ = centerZ;
        }
        int strip = filledRows < SIZE
                ? FAST_ROWS_PER_FRAME : ROWS_PER_FRAME;
        int minY = level.getMinY();
        for (int s = 0; s < strip; s++) {
            // While filling, cursor equals filledRows, so 32-row strips stay aligned and the
            // upload slice below is contiguous.
            int row = (cursor + s) & (SIZE - 1);
            int worldZ = wrapToWindow(row, centerZ);
            int rowTop = Integer.MIN_VALUE;
            for (int column = 0; column < SIZE; column++) {
                int worldX = wrapToWindow(column, centerX);
                int info = columnInfo(level, worldX, worldZ, minY);
                int index = (row * SIZE + column) * 4;
                if (info < 0) {
                    // Not loaded: all zero.
                    data.put(index, (byte) 0).put(index + 1, (byte) 0)
                            .put(index + 2, (byte) 0).put(index + 3, (byte) 0);
                    continue;
                }
                int topPacked = info >>> 16;
                // The water byte is 1 or 2..255, so a loaded texel never has .b = 0.
                data.put(index, (byte) (topPacked >> 8))
                        .put(index + 1, (byte) topPacked)
                        .put(index + 2, (byte) (info >> 8))
                        .put(index + 3, (byte) info);
                // Unloaded columns never raise the row maximum; a fully unloaded row stays
                // MIN_VALUE.
                rowTop = Math.max(rowTop, topPacked);
            }
            rowMax[row] = rowTop;
        }
        ByteBuffer rows = MemoryUtil.memSlice(data, cursor * SIZE * 4,
                strip * SIZE * 4);
        RenderSystem.getDevice().createCommandEncoder().writeToTexture(texture, rows,
                0, 0, 0, cursor, SIZE, strip);
        cursor = (cursor + strip) & (SIZE - 1);
        filledRows = Math.min(SIZE, filledRows + strip);
    }

    /** World coordinate held by texel {@code index} in the window centred on {@code center}. */
    private static int wrapToWindow(int index, int center) {
        int start = center - HALF;
        // Texel index equals world & 255, and the result lies in [center-128, center+127]. For
        // center 1000, texel 0 is world 1024.
        return start + ((index - start) & (SIZE - 1));
    }

    /**
     * One column scan packed into an int: top (bits 16..31), water byte (bits 8..15) and the
     * height of the top above the leafless top (bits 0..7). Returns -1 when not loaded.
     */
    private static int columnInfo(ClientLevel level, int worldX, int worldZ, int minY) {
        if (!level.hasChunk(worldX >> 4, worldZ >> 4)) {
            return -1;
        }
        // getHeight gives the first free Y, so -1 is the top block.
        int motionY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, worldX, worldZ) - 1;
        int top = columnTop8(level, worldX, motionY, worldZ, minY);
        int waterTop = scanWater8;
        // Scan again from the top without leaves when leaves sit above the solid surface.
        int clearTop = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, worldX, worldZ) - 1;
        // Without leaves above the surface, both scans are the same and the alpha byte is 0.
        int clear = top;
        if (clearTop < motionY) {
            clear = columnTop8(level, worldX, clearTop, worldZ, minY);
            waterTop = scanWater8;
        }
        // top must stay below 32768 (4096 blocks above minY) or the int turns negative and reads
        // as unloaded. Water 10 eighths above the leafless top gives .b = 12.
        return top << 16 | (waterTop < 0 ? 1 : 2 + Math.min(253, Math.max(0, waterTop - clear))) << 8
                | Math.min(255, Math.max(0, top - clear));
    }

    /**
     * Scans down from {@code surfaceY} for the first motion-blocking, non-impermeable block and
     * returns its collision top above {@code minY} in 1/8 blocks. The first water surface found on
     * the way down is stored in {@link #scanWater8}. Without a blocking block, falls back to the
     * water surface (capped to the scanned range), else 0.
     */
    private static int columnTop8(ClientLevel level, int worldX, int surfaceY, int worldZ, int minY) {
        scanWater8 = -1;
        int y = surfaceY;
        // Scans at most 12 blocks and never below minY.
        for (int step = 0; step < FLUID_STEPS && y >= minY; y--, step++) {
            BlockState state = level.getBlockState(pos.set(worldX, y, worldZ));
            // Only the highest water block counts.
            if (scanWater8 < 0 && state.getFluidState().is(FluidTags.WATER)) {
                scanWater8 =
                        (int) Math.floor((y - minY + state.getFluidState().getHeight(level, pos)) * 8.0);
            }
            if (state.is(BlockTags.BLOCKS_MOTION_IN_HEIGHTMAP)
                    && !state.is(BlockTags.IMPERMEABLE)) {
                // Use the shape's top; fall back to a full block when it is empty or fails.
                double top = 1.0;
                try {
                    VoxelShape shape = state.getShape(level, pos);
                    if (!shape.isEmpty()) {
                        top = shape.max(Direction.Axis.Y);
                    }
                } catch (RuntimeException ignored) {
                }
                // A slab top (0.5) at 64 blocks above minY gives 516.
                return Math.max(0, (int) Math.floor((y - minY + top) * 8.0));
            }
        }
        if (scanWater8 >= 0) {
            // y is now one below the last scanned block, so the water value is capped at that
            // block's bottom.
            return Math.max(0, Math.min(scanWater8, (y + 1 - minY) * 8));
        }
        return 0;
    }

    /**
     * Lowest surface top (world Y) over the inclusive XZ box, or {@link Integer#MIN_VALUE} when the
     * map isn't fully filled or any column in the box is not loaded.
     */
    public static int lowestTop(int xMin, int zMin, int xMax, int zMax) {
        if (data == null || lastLevel == null
                || filledRows < SIZE) {
            return Integer.MIN_VALUE;
        }
        int minY = lastLevel.getMinY();
        int low = Integer.MAX_VALUE;
        for (int worldZ = zMin; worldZ <= zMax; worldZ++) {
            // Indexing by world & 255 matches wrapToWindow; the box must fit inside the 256-block
            // window or columns wrap onto other texels.
            int zBase = (worldZ & (SIZE - 1)) * SIZE;
            for (int worldX = xMin; worldX <= xMax; worldX++) {
                int index = (zBase + (worldX & (SIZE - 1))) * 4;
                // .b = 0 marks an unloaded column.
                if (data.get(index + 2) == 0) {
                    return Integer.MIN_VALUE;
                }
                low = Math.min(low, (data.get(index) & 0xFF) << 8 | (data.get(index + 1) & 0xFF));
            }
        }
        // Rounded down to whole blocks: 516 >> 3 = 64.
        return minY + (low >> 3);
    }

    /**
     * Highest surface top across the scanned rows as world Y, or {@code minY} when no row holds
     * any data.
     */
    public static float highestTop(int minY) {
        int top = Integer.MIN_VALUE;
        for (int rowTop : rowMax) {
            top = Math.max(top, rowTop);
        }
        // Keeps eighths: 516 gives minY + 64.5.
        return top == Integer.MIN_VALUE ? minY : minY + top / 8.0f;
    }

    /** True once the whole window has been scanned at least once. */
    public static boolean ready() {
        return texture != null && filledRows >= SIZE;
    }

    /** Bind the height map as {@code NLHeightmap} (nearest, clamp-to-edge) into a pass. */
    public static void bind(RenderPass pass) {
        // Nothing is bound before ensureTexture has run.
        if (view != null) {
            pass.setUniform(ShaderTextures.HEIGHTMAP, view,
                    RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
        }
    }
}
