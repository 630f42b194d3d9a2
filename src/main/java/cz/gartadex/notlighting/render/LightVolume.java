package cz.gartadex.notlighting.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import cz.gartadex.notlighting.NotLightingClient;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.lwjgl.system.MemoryUtil;

/**
 * Coloured block light in a 64 block cube around the player.
 *
 * The world is read layer by layer on the render thread, a worker floods each colour channel
 * through the cube and the result is uploaded as an atlas of 8x8 slices of 64x64 texels.
 */
public final class LightVolume {
    /** Side of the cube we cover, in blocks. */
    public static final int N = 64;
    /** The atlas is 8x8 tiles of N texels wide. */
    public static final int ATLAS = 512;

    /**
     * ATLAS must equal TILES * N and TILES * TILES must equal N, so each layer gets one tile.
     */
    private static final int TILES = 8;
    private static final int LAYERS_PER_FRAME = 4;
    private static final int REBUILD_FRAMES = 30; // rebuild at least this often, in frames
    /** Decay per light level, as in e^(K(l - 15)). */
    private static final double K = 0.25;
    /** Sub-steps per vanilla light level; levels run from 0 to MAX. */
    private static final int SCALE = 16;
    /**
     * emit bytes are read back with & 0xFF, so MAX must stay at most 255.
     */
    private static final int MAX = 15 * SCALE;

    /**
     * Maps a light level to the stored byte: the exponential falloff, square-rooted so the
     * dim end keeps more precision in 8 bits.
     */
    private static final byte[] ENCODE = new byte[MAX + 1];

    static {
        // ENCODE[0] stays 0. Worked: l = 240 gives 255, l = 128 gives 106, and l = 16 gives 31,
        // halved by the ramp below two levels.
        for (int l = 1; l <= MAX; l++) {
            double linear = Math.exp(K * (l / (double) SCALE - 15.0)) * Math.min(1.0, l / (double) SCALE / 2.0);
            ENCODE[l] = (byte) Math.round(Math.sqrt(linear) * 255);
        }
    }

    /**
     * One thread, so at most one spread runs at a time and the shared light and bucket arrays are
     * never used by two tasks at once. Daemon, so it does not keep the JVM alive.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "NotLighting light volume");
        thread.setDaemon(true);
        return thread;
    });

    private static GpuTexture texture;
    private static GpuTextureView view;
    /** Where the texture on the GPU actually covers, not where we are going. */
    private static int liveX;
    private static int liveY;
    private static int liveZ;
    private static boolean ready;

    private static boolean gathering;
    /** The player is far from the old cube: read the whole next one in a single frame. */
    private static boolean urgent;
    private static int layer;
    private static int originX, originY, originZ;

    // Filled by readLayer on the render thread; the worker gets copies of these.
    private static final byte[] dampening = new byte[N * N * N]; // light kept from passing through
    private static final byte[] emitR = new byte[N * N * N];
    private static final byte[] emitG = new byte[N * N * N];
    private static final byte[] emitB = new byte[N * N * N];
    // Used by the worker only.
    private static final short[] lightR = new short[N * N * N];
    private static final short[] lightG = new short[N * N * N];
    private static final short[] lightB = new short[N * N * N];
    // One queue per level: light is spread from the brightest level down.
    private static final int[][] buckets = new int[MAX + 1][];
    private static final int[] sizes = new int[MAX + 1];

    /**
     * Set before a task is queued and cleared by the worker even on failure. No read starts while
     * it is set, nor while a result waits in pending.
     */
    private static volatile boolean computing;
    private static volatile Result pending;

    private static int framesSinceBuild = REBUILD_FRAMES;
    private static ClientLevel lastLevel;
    private static final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

    private record Result(ByteBuffer pixels, int x, int y, int z, ClientLevel level) {
    }

    private LightVolume() {
    }

    /** Creates the atlas once, cleared to black. */
    public static void ensureTexture() {
        if (texture == null) {
            texture = RenderSystem.getDevice().createTexture(() -> "NotLighting light volume",
                    GpuTexture.USAGE_COPY_DST | GpuTexture.USAGE_TEXTURE_BINDING,
                    GpuFormat.RGBA8_UNORM, ATLAS, ATLAS, 1, 1);
            view = RenderSystem.getDevice().createTextureView(texture);
            // No light until the first volume arrives.
            ByteBuffer zero = MemoryUtil.memCalloc(ATLAS * ATLAS * 4);
            RenderSystem.getDevice().createCommandEncoder().writeToTexture(texture, zero,
                    0, 0, 0, 0, ATLAS, ATLAS);
            MemoryUtil.memFree(zero);
        }
    }

    /** Uploads a finished volume and advances the read of the next one. */
    public static void update(ClientLevel level, BlockPos center, boolean needed) {
        ensureTexture();

        Result done = pending;
        if (done != null) {
            pending = null;
            // Identity check: a volume computed before a world change is dropped.
            if (done.level == level) {
                RenderSystem.getDevice().createCommandEncoder().writeToTexture(texture, done.pixels, 0, 0, 0, 0, ATLAS, ATLAS);
                liveX = done.x;
                liveY = done.y;
                liveZ = done.z;
                ready = true;
            }
            // A result from another world is dropped, but its buffer still has to be freed.
            MemoryUtil.memFree(done.pixels);
        }

        if (!needed || level == null) {
            return;
        }

        // New world: drop the old volume, abandon any read and force a rebuild now.
        if (level != lastLevel) {
            lastLevel = level;
            ready = false;
            gathering = false;
            framesSinceBuild = REBUILD_FRAMES;
        }
        framesSinceBuild++;

        // Start a new read once the player drifts from the centre or the volume is old.
        if (!gathering && !computing && pending == null
                && (!ready
                        || Math.abs(center.getX() - (liveX + N / 2)) > N / 6
                        || Math.abs(center.getY() - (liveY + N / 2)) > N / 6
                        || Math.abs(center.getZ() - (liveZ + N / 2)) > N / 6
                        || framesSinceBuild >= REBUILD_FRAMES)) {
            // Over 20 blocks off, or no volume yet, reads all 64 layers this frame rather than 4
            // per frame. The trigger above is N / 6 = 10 blocks.
            urgent = !ready
                    || Math.abs(center.getX() - (liveX + N / 2)) > 20
                    || Math.abs(center.getY() - (liveY + N / 2)) > 20
                    || Math.abs(center.getZ() - (liveZ + N / 2)) > 20;
            originX = center.getX() - N / 2;
            originY = center.getY() - N / 2;
            originZ = center.getZ() - N / 2;
            layer = 0;
            gathering = true;
        }

        if (gathering) {
            int budget = urgent ? N : LAYERS_PER_FRAME;
            for (int i = 0; i < budget && layer < N; i++, layer++) {
                readLayer(level, layer);
            }
            if (layer >= N) {
                gathering = false;
                computing = true;
                // Rebuild age counts from the end of the read.
                framesSinceBuild = 0;

                // Snapshots, so the next read can refill the fields while the worker runs.
                byte[] dampening = LightVolume.dampening.clone();
                byte[] emitR = LightVolume.emitR.clone();
                byte[] emitG = LightVolume.emitG.clone();
                byte[] emitB = LightVolume.emitB.clone();
                // Copied now, because the origin fields move with the next read.
                int x = originX, y = originY, z = originZ;
                WORKER.execute(() -> {
                    try {
                        pending = new Result(spread(dampening, emitR, emitG, emitB), x, y, z, level);
                    } catch (Throwable t) {
                        NotLightingClient.LOGGER.warn("NotLighting: coloured light update failed", t);
                    } finally {
                        computing = false;
                    }
                });
            }
        }
    }

    /**
     * One horizontal layer of the cube. The chunk section is looked up once per 16x16 column
     * instead of once per block.
     */
    private static void readLayer(ClientLevel level, int index) {
        int y = originY + index;
        int layerStart = index * N * N;
        // Layers outside the world's height, and unloaded chunks, read as empty.
        boolean inWorld = y >= level.getMinY() && y <= level.getMaxY();
        int sectionIndex = inWorld ? level.getSectionIndex(y) : -1;

        // The cube is rarely chunk-aligned, so it touches four or five chunks per axis. The bounds
        // below clip each chunk to the cube.
        for (int cz = originZ >> 4; cz <= (originZ + N - 1) >> 4; cz++) {
            for (int cx = originX >> 4; cx <= (originX + N - 1) >> 4; cx++) {
                LevelChunkSection section = null;
                if (inWorld && level.hasChunk(cx, cz)) {
                    LevelChunk chunk = level.getChunk(cx, cz);
                    if (sectionIndex >= 0 && sectionIndex < chunk.getSectionsCount()) {
                        section = chunk.getSection(sectionIndex);
                    }
                }
                // A missing or all-air section holds neither emitters nor dampening.
                boolean empty = section == null || section.hasOnlyAir();

                int x0 = Math.max(originX, cx << 4);
                int x1 = Math.min(originX + N - 1, (cx << 4) + 15);
                int z0 = Math.max(originZ, cz << 4);
                int z1 = Math.min(originZ + N - 1, (cz << 4) + 15);
                for (int z = z0; z <= z1; z++) {
                    int row = layerStart + (z - originZ) * N;
                    for (int x = x0; x <= x1; x++) {
                        // Cell index is (layer * N + z) * N + x: world Y in the top bits, then Z,
                        // then X.
                        int i = row + (x - originX);
                        if (empty) {
                            dampening[i] = 0;
                            emitR[i] = emitG[i] = emitB[i] = 0;
                            continue;
                        }
                        BlockState state = section.getBlockState(x & 15, y & 15, z & 15);
                        dampening[i] = (byte) Math.min(15, state.getLightDampening());
                        int emission = Math.min(15, state.getLightEmission());
                        // Split the colour into a start level per channel, so each channel
                        // fades out at its own distance.
                        if (emission > 0) {
                            // pos is shared and reset for every block.
                            int rgb = LightColors.of(state, level, pos.set(x, y, z));
                            int channelR = rgb >> 16 & 0xFF;
                            int channelG = rgb >> 8 & 0xFF;
                            int channelB = rgb & 0xFF;
                            int peak = Math.max(channelR, Math.max(channelG, channelB));
                            emitR[i] = channelLevel(emission, channelR, peak);
                            emitG[i] = channelLevel(emission, channelG, peak);
                            emitB[i] = channelLevel(emission, channelB, peak);
                        } else {
                            emitR[i] = emitG[i] = emitB[i] = 0;
                        }
                    }
                }
            }
        }
    }

    /** Start level of one channel: dimmer channels start lower by log(channel / peak) / K levels. */
    private static byte channelLevel(int emission, int channel, int peak) {
        if (channel <= 0 || peak <= 0) {
            return 0;
        }
        // Light falls by e^K per level, so starting log(c / peak) / K levels lower scales the
        // channel by c / peak. Example: 0xFFA04B at emission 15 gives R 240, G 210, B 162.
        int start = (int) Math.round((emission + Math.log(channel / (double) peak) / K) * SCALE);
        // Starts above 127 wrap negative in the byte, and propagate reads them back with & 0xFF.
        return (byte) Math.max(0, Math.min(MAX, start));
    }

    /** Floods each channel and packs the result into the atlas. Runs on the worker. */
    private static ByteBuffer spread(byte[] dampening, byte[] emitR, byte[] emitG, byte[] emitB) {
        propagate(dampening, emitR, lightR);
        propagate(dampening, emitG, lightG);
        propagate(dampening, emitB, lightB);

        // Not zeroed: the 64 tiles of 64x64 cover all 512x512 texels. update frees it.
        ByteBuffer pixels = MemoryUtil.memAlloc(ATLAS * ATLAS * 4);
        for (int y = 0; y < N; y++) {
            // One tile per world Y layer, eight per row. Inside a tile, rows run along Z and
            // columns along X.
            int tileX = (y % TILES) * N;
            int tileY = (y / TILES) * N;
            for (int z = 0; z < N; z++) {
                int pixelRow = ((tileY + z) * ATLAS + tileX) * 4;
                for (int x = 0; x < N; x++) {
                    int i = (y * N + z) * N + x;
                    int pixel = pixelRow + x * 4;
                    int r = lightR[i], g = lightG[i], b = lightB[i];
                    pixels.put(pixel, ENCODE[r]);
                    pixels.put(pixel + 1, ENCODE[g]);
                    pixels.put(pixel + 2, ENCODE[b]);
                    // Alpha is the brightest level, linear: 240 maps to 255.
                    pixels.put(pixel + 3, (byte) (Math.max(r, Math.max(g, b)) * 255 / MAX));
                }
            }
        }
        return pixels;
    }

    private static void propagate(byte[] dampening, byte[] source, short[] into) {
        final int cells = N * N * N;
        final int xToZ = N;
        final int xToY = N * N;

        // buckets and sizes serve all three channels and every rebuild, and buckets only grow.
        Arrays.fill(sizes, 0);
        for (int i = 0; i < cells; i++) {
            int start = source[i] & 0xFF;
            into[i] = (short) start;
            // Every step costs at least SCALE, so a cell at SCALE or below cannot raise a
            // neighbour and is not queued.
            if (start > SCALE) {
                push(start, i);
            }
        }

        for (int l = MAX; l > SCALE; l--) {
            int[] queue = buckets[l];
            int count = sizes[l]; // spreading only pushes to lower levels, so this one no longer grows
            for (int n = 0; n < count; n++) {
                int i = queue[n];
                if (into[i] != l) {
                    continue; // raised by a brighter source after it was queued
                }
                // Shifts assume N = 64.
                int x = i & (N - 1), z = (i >> 6) & (N - 1), y = i >> 12;
                if (x > 0) spreadTo(dampening, into, i - 1, l);
                if (x < N - 1) spreadTo(dampening, into, i + 1, l);
                if (z > 0) spreadTo(dampening, into, i - xToZ, l);
                if (z < N - 1) spreadTo(dampening, into, i + xToZ, l);
                if (y > 0) spreadTo(dampening, into, i - xToY, l);
                if (y < N - 1) spreadTo(dampening, into, i + xToY, l);
            }
        }
    }

    private static void spreadTo(byte[] dampening, short[] into, int idx, int light) {
        // Entering a cell costs SCALE per dampening level of that cell, at least one level. A
        // dampening of 15 costs 240, so such cells are never raised.
        int step = SCALE * Math.max(1, dampening[idx]);
        // Example: 240 into air leaves 224, and into dampening 3 it leaves 192.
        int fed = light - step;
        if (fed > into[idx]) {
            into[idx] = (short) fed;
            if (fed > SCALE) {
                push(fed, idx);
            }
        }
    }

    private static void push(int level, int cell) {
        int[] bucket = buckets[level];
        if (bucket == null) {
            bucket = new int[256];
            buckets[level] = bucket;
        } else if (sizes[level] >= bucket.length) {
            bucket = Arrays.copyOf(bucket, bucket.length * 2);
            buckets[level] = bucket;
        }
        bucket[sizes[level]++] = cell;
    }

    public static boolean ready() {
        return ready;
    }

    /** World position of the uploaded volume's first cell. */
    public static int originX() {
        return liveX;
    }

    public static int originY() {
        return liveY;
    }

    public static int originZ() {
        return liveZ;
    }

    public static void bind(RenderPass pass) {
        if (view != null) {
            pass.setUniform(ShaderTextures.LIGHT_VOLUME, view, RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
        }
    }
}
