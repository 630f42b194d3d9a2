/*
 * Generates two tileable RGBA textures on the CPU from periodic Perlin and Worley noise and writes
 * them into caller-supplied ByteBuffers. weather() and shape() sample the fBm helpers at texel
 * centres, and each helper passes the lattice functions a period equal to its frequency, so every
 * channel wraps at the texture edge. Both entry points fill whole float channels first, then
 * rescale each channel across all its texels before quantizing with toByte. All randomness comes
 * from the stateless hash with fixed seeds, so output is deterministic and no state is shared
 * between calls. Writes use absolute puts, so the buffer position is left unchanged.
 */
package cz.gartadex.notlighting.render;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * CPU-generated tileable noise textures for the cloud system:
 * <ul>
 *     <li><b>weather map</b> - 256x256 RGBA, periodic over the texture. R = Perlin-Worley
 *     coverage, G/B/A = Perlin fbm at increasing base frequencies.</li>
 *     <li><b>shape atlas</b> - 32^3 noise stored as 32 slices, each padded to 34x34 with a
 *     1-texel wrapped border, in an 8x4 atlas. R = Perlin-Worley, G/B = Worley fbm at
 *     increasing frequency, A = Perlin fbm.</li>
 * </ul>
 * Float noise is equalized (weather) or min-max normalized (shape) per channel before
 * quantizing to bytes.
 */
final class CloudNoise {

    static final int WEATHER_SIZE = 256;
    /**
     * SLICE is the padded slice edge: 32 texels plus one border texel on each side, giving 34.
     */
    static final int SHAPE_SIZE = 32, SLICE = SHAPE_SIZE + 2;
    /**
     * 8 columns by 4 rows give 32 cells, one per z slice, so the atlas is 272x136 texels (147968
     * bytes as RGBA).
     */
    static final int SHAPE_ATLAS_WIDTH = 8 * SLICE, SHAPE_ATLAS_HEIGHT = 4 * SLICE;

    private CloudNoise() {}

    /**
     * Mixes the lattice coordinate and seed by multiply and xor, then runs two xor-shift-multiply
     * rounds to spread the bits. Java int overflow wraps, so results are deterministic. Callers
     * pass coordinates already wrapped with floorMod, so a periodic lattice repeats exactly.
     */
    private static int hash(int x, int y, int z, int seed) {
        int h = seed * 0x27d4eb2d;
        h ^= x * 0x8da6b343;
        h ^= y * 0xd8163841;
        h ^= z * 0xcb1ab31f;
        h = (h ^ (h >>> 15)) * 0x2c1b3c6d;
        h = (h ^ (h >>> 12)) * 0x297a2d39;
        return h ^ (h >>> 15);
    }

    private static float rand(int x, int y, int z, int seed) {
        return (hash(x, y, z, seed) >>> 8) / 16777216f; // 24 bits keeps it inside [0,1)
    }

    private static float fade(float t) {
        // Computes 6t^5 - 15t^4 + 10t^3, which maps 0 to 0, 0.5 to 0.5 and 1 to 1. Its first and
        // second derivatives are zero at both ends, so interpolated noise stays smooth across cell
        // borders.
        return t * t * t * (t * (t * 6 - 15) + 10);
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    private static float grad2(int ix, int iy, int period, int seed, float dx, float dy) {
        // Maps the top 24 hash bits to an angle in [0, 2π), so each corner gets a unit gradient.
        // The return value is that gradient's dot product with the offset from the corner.
        double angle = ((hash(Math.floorMod(ix, period), Math.floorMod(iy, period), 0, seed) >>> 8)
                / 16777216.0) * Math.PI * 2;
        return (float) (Math.cos(angle) * dx + Math.sin(angle) * dy);
    }

    // 3D variants pick from 16 gradient directions (12 cube-edge midpoints + 4 repeats) by the
    // top 4 hash bits.
    private static float grad3(int ix, int iy, int iz, int period, int seed, float dx, float dy, float dz) {
        int h = hash(Math.floorMod(ix, period), Math.floorMod(iy, period), Math.floorMod(iz, period), seed);
        // Keeps only the top 4 bits, giving a case index from 0 to 15.
        h >>>= 28;
        return switch (h) {
            case 0 -> dx + dy;
            case 1 -> -dx + dy;
            case 2 -> dx - dy;
            case 3 -> -dx - dy;
            case 4 -> dx + dz;
            case 5 -> -dx + dz;
            case 6 -> dx - dz;
            case 7 -> -dx - dz;
            case 8 -> dy + dz;
            case 9 -> -dy + dz;
            case 10 -> dy - dz;
            case 11 -> -dy - dz;
            case 12 -> dx + dy;
            case 13 -> -dx + dy;
            case 14 -> -dy + dz;
            default -> -dy - dz;
        };
    }

    /** Classic Perlin noise with an integer lattice period (wraps seamlessly when x,y are in [0,period)). */
    static float perlin2(float x, float y, int period, int seed) {
        // Each corner contributes its gradient dotted with the vector from that corner to the
        // point. For x = 2.25, x0 = 2 and dx = 0.25, while the right corner sees -0.75. The result
        // is zero at every lattice point.
        int x0 = (int) Math.floor(x), y0 = (int) Math.floor(y);
        float dx = x - x0, dy = y - y0;
        float u = fade(dx), v = fade(dy);
        float g00 = grad2(x0, y0, period, seed, dx, dy);
        float g10 = grad2(x0 + 1, y0, period, seed, dx - 1, dy);
        float g01 = grad2(x0, y0 + 1, period, seed, dx, dy - 1);
        float g11 = grad2(x0 + 1, y0 + 1, period, seed, dx - 1, dy - 1);
        return lerp(lerp(g00, g10, u), lerp(g01, g11, u), v);
    }

    /**
     * Same scheme in 3D: eight corner contributions are blended along x, then y, then z using
     * faded weights.
     */
    static float perlin3(float x, float y, float z, int period, int seed) {
        int x0 = (int) Math.floor(x), y0 = (int) Math.floor(y), z0 = (int) Math.floor(z);
        float dx = x - x0, dy = y - y0, dz = z - z0;
        float u = fade(dx), v = fade(dy), w = fade(dz);
        float g000 = grad3(x0, y0, z0, period, seed, dx, dy, dz);
        float g100 = grad3(x0 + 1, y0, z0, period, seed, dx - 1, dy, dz);
        float g010 = grad3(x0, y0 + 1, z0, period, seed, dx, dy - 1, dz);
        float g110 = grad3(x0 + 1, y0 + 1, z0, period, seed, dx - 1, dy - 1, dz);
        float g001 = grad3(x0, y0, z0 + 1, period, seed, dx, dy, dz - 1);
        float g101 = grad3(x0 + 1, y0, z0 + 1, period, seed, dx - 1, dy, dz - 1);
        float g011 = grad3(x0, y0 + 1, z0 + 1, period, seed, dx, dy - 1, dz - 1);
        float g111 = grad3(x0 + 1, y0 + 1, z0 + 1, period, seed, dx - 1, dy - 1, dz - 1);
        return lerp(lerp(lerp(g000, g100, u), lerp(g010, g110, u), v),
                lerp(lerp(g001, g101, u), lerp(g011, g111, u), v), w);
    }

    /** Distance to the nearest jittered cell point in the surrounding 3x3 cells. */
    static float worley2(float x, float y, int period, int seed) {
        int x0 = (int) Math.floor(x), y0 = (int) Math.floor(y);
        // Starts as a squared distance above any candidate. The point's own cell holds a feature
        // point less than sqrt(2) away, so this value never survives.
        float best = 8f;
        for (int j = -1; j <= 1; j++) {
            for (int i = -1; i <= 1; i++) {
                int cx = x0 + i, cy = y0 + j;
                // The wrapped indices select the random jitter, while the unwrapped cx and cy
                // place the point. Distances across the seam are therefore measured in unwrapped
                // space, yet use the jitter of the cell on the other side.
                int wx = Math.floorMod(cx, period), wy = Math.floorMod(cy, period);
                // Different seeds for the x and y jitter keep the two offsets independent.
                float px = cx + rand(wx, wy, 0, seed), py = cy + rand(wx, wy, 0, seed + 101);
                float dx = px - x, dy = py - y;
                best = Math.min(best, dx * dx + dy * dy);
            }
        }
        return (float) Math.sqrt(best);
    }

    static float worley3(float x, float y, float z, int period, int seed) {
        int x0 = (int) Math.floor(x), y0 = (int) Math.floor(y), z0 = (int) Math.floor(z);
        // The own cell is within sqrt(3), so the result is always below this starting bound.
        float best = 8f;
        for (int k = -1; k <= 1; k++) {
            for (int j = -1; j <= 1; j++) {
                for (int i = -1; i <= 1; i++) {
                    int cx = x0 + i, cy = y0 + j, cz = z0 + k;
                    int wx = Math.floorMod(cx, period), wy = Math.floorMod(cy, period), wz = Math.floorMod(cz, period);
                    float dx = cx + rand(wx, wy, wz, seed) - x;
                    float dy = cy + rand(wx, wy, wz, seed + 101) - y;
                    float dz = cz + rand(wx, wy, wz, seed + 202) - z;
                    best = Math.min(best, dx * dx + dy * dy + dz * dz);
                }
            }
        }
        return (float) Math.sqrt(best);
    }

    private static float perlinFbm2(float x, float y, int basePeriod, int octaves, int seed) {
        // Octave o uses period basePeriod << o with amplitudes 0.5, 0.25 and so on. Dividing by
        // ampSum (0.96875 for 5 octaves) normalizes the sum. Scaling coordinates by the period
        // means u in [0,1) spans exactly one period, so the result tiles at u = 1.
        float sum = 0, amp = 0.5f, ampSum = 0;
        for (int o = 0; o < octaves; o++) {
            int period = basePeriod << o;
            // Adding o * 31 to the seed gives each octave its own lattice.
            sum += perlin2(x * period, y * period, period, seed + o * 31) * amp;
            ampSum += amp;
            amp *= 0.5f;
        }
        return clamp01(sum / ampSum * 0.75f + 0.5f);
    }

    private static float worleyFbm2(float x, float y, int basePeriod, int seed) {
        // Inverts distance so pixels near a feature point are bright. The weights 0.625 + 0.25 +
        // 0.125 sum to 1, and each term doubles both frequency and period so all three terms tile.
        return clamp01(0.625f * (1 - worley2(x * basePeriod, y * basePeriod, basePeriod, seed))
                + 0.25f * (1 - worley2(x * basePeriod * 2, y * basePeriod * 2, basePeriod * 2, seed + 7))
                + 0.125f * (1 - worley2(x * basePeriod * 4, y * basePeriod * 4, basePeriod * 4, seed + 13)));
    }

    private static float perlinFbm3(float x, float y, float z, int basePeriod, int octaves, int seed) {
        float sum = 0, amp = 0.5f, ampSum = 0;
        for (int o = 0; o < octaves; o++) {
            int period = basePeriod << o;
            sum += perlin3(x * period, y * period, z * period, period, seed + o * 31) * amp;
            ampSum += amp;
            amp *= 0.5f;
        }
        // Uses a 0.6 scale instead of the 0.75 in the 2D version before centring on 0.5 and
        // clamping.
        return clamp01(sum / ampSum * 0.6f + 0.5f);
    }

    private static float worleyFbm3(float x, float y, float z, int basePeriod, int seed) {
        return clamp01(0.625f * (1 - worley3(x * basePeriod, y * basePeriod, z * basePeriod, basePeriod, seed))
                + 0.25f * (1 - worley3(x * basePeriod * 2, y * basePeriod * 2, z * basePeriod * 2, basePeriod * 2, seed + 7))
                + 0.125f * (1 - worley3(x * basePeriod * 4, y * basePeriod * 4, z * basePeriod * 4, basePeriod * 4, seed + 13)));
    }

    private static float clamp01(float v) {
        return Math.max(0, Math.min(1, v));
    }

    private static float remap(float v, float lo, float hi, float outLo, float outHi) {
        // Linear map with no clamping, so out-of-range input gives out-of-range output.
        return outLo + (v - lo) / (hi - lo) * (outHi - outLo);
    }

    private static byte toByte(float v) {
        // Rounds after clamping, so 1.0 becomes 255 and 0.5 becomes 128. The byte cast keeps the
        // bit pattern, so values above 127 read as negative Java bytes.
        return (byte) Math.round(clamp01(v) * 255f);
    }

    static void weather(ByteBuffer out) {
        int size = WEATHER_SIZE;
        float[][] channels = new float[4][size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Samples texel centres: x = 0 gives u = 0.5/256, and u never reaches 1.
                float u = (x + 0.5f) / size, v = (y + 0.5f) / size;
                int i = y * size + x;
                float billowy = perlinFbm2(u, v, 8, 5, 11);
                float islands = worleyFbm2(u, v, 10, 23);
                // Where islands is 1, the remap's lower bound is 0 and the term equals billowy.
                // Where islands is 0, the bound is 0.75, so billowy 0.875 becomes 0.5. Coverage
                // blends 65% raw billowy with 35% of this thresholded value.
                float coverage = billowy * 0.65f + clamp01(remap(billowy, (1 - islands) * 0.75f, 1f, 0f, 1f)) * 0.35f;
                channels[0][i] = coverage;
                channels[1][i] = perlinFbm2(u, v, 3, 3, 47);
                channels[2][i] = perlinFbm2(u, v, 6, 3, 59);
                channels[3][i] = perlinFbm2(u, v, 32, 2, 71);
            }
        }
        for (int c = 0; c < 4; c++) {
            equalize(channels[c]);
            // Output is interleaved RGBA with texel i at byte i*4, and each channel is written
            // right after its own equalization.
            for (int i = 0; i < size * size; i++) out.put(i * 4 + c, toByte(channels[c][i]));
        }
    }

    /** Rank-based remapping to a uniform distribution, keeping each value at its position. */
    private static void equalize(float[] values) {
        int n = values.length;
        long[] keys = new long[n];
        for (int i = 0; i < n; i++) {
            int b = Float.floatToIntBits(values[i]);
            // sortable float bits in the high word, original index in the low word
            keys[i] = ((long) (b ^ ((b >> 31) & 0x7fffffff)) << 32) | i;
        }
        Arrays.sort(keys);
        // The int cast recovers the index from the low word. With 65536 values, rank 0 becomes
        // 0.5/65536, and the outputs are evenly spaced inside (0,1).
        for (int rank = 0; rank < n; rank++) values[(int) keys[rank]] = (rank + 0.5f) / n;
    }

    private static void normalize(float[] values) {
        float lo = Float.MAX_VALUE, hi = -Float.MAX_VALUE;
        for (float v : values) {
            lo = Math.min(lo, v);
            hi = Math.max(hi, v);
        }
        // The floor on the range prevents division by zero, so a constant channel maps to all
        // zeros.
        float range = Math.max(hi - lo, 1.0e-6f);
        for (int i = 0; i < values.length; i++) values[i] = (values[i] - lo) / range;
    }

    static void shape(ByteBuffer out) {
        int size = SHAPE_SIZE;
        float[][] channels = new float[4][size * size * size];
        for (int z = 0; z < size; z++) {
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    float u = (x + 0.5f) / size, v = (y + 0.5f) / size, w = (z + 0.5f) / size;
                    int i = (z * size + y) * size + x;
                    float perlin = perlinFbm3(u, v, w, 4, 3, 101);
                    float worley = worleyFbm3(u, v, w, 4, 131);
                    // The lower bound is worley - 1. Where worley is 1, perlin passes through
                    // unchanged, and lower worley values lower the bound and compress perlin
                    // upward. Results can leave [0,1] until normalize runs.
                    channels[0][i] = remap(perlin, -(1 - worley), 1f, 0f, 1f); // Perlin-Worley
                    channels[1][i] = worleyFbm3(u, v, w, 8, 151);
                    channels[2][i] = worleyFbm3(u, v, w, 16, 171);
                    channels[3][i] = perlinFbm3(u, v, w, 8, 2, 191);
                }
            }
        }
        // Min-max scaling runs over the whole 32^3 volume, so each channel spans [0,1] before
        // quantizing.
        for (float[] channel : channels) normalize(channel);
        byte[][] slices = new byte[size][size * size * 4];
        for (int z = 0; z < size; z++) {
            byte[] slice = slices[z];
            for (int i = 0; i < size * size; i++) {
                int v = z * size * size + i;
                slice[i * 4] = toByte(channels[0][v]);
                slice[i * 4 + 1] = toByte(channels[1][v]);
                slice[i * 4 + 2] = toByte(channels[2][v]);
                slice[i * 4 + 3] = toByte(channels[3][v]);
            }
        }
        // copy each slice into its atlas cell with a 1-texel wrapped border
        for (int z = 0; z < size; z++) {
            // z & 7 picks the column and z >> 3 the row. For example, z = 10 lands at column 2,
            // row 1, so ox = 68 and oy = 34.
            int ox = (z & 7) * SLICE, oy = (z >> 3) * SLICE;
            byte[] slice = slices[z];
            for (int py = 0; py < SLICE; py++) {
                // Atlas row py = 0 reads source row 31 and py = 33 reads row 0. The ring of border
                // texels around each cell therefore repeats the opposite edge of the same slice
                // rather than touching a neighbouring cell.
                int sy = Math.floorMod(py - 1, size);
                for (int px = 0; px < SLICE; px++) {
                    int sx = Math.floorMod(px - 1, size);
                    int src = (sy * size + sx) * 4;
                    int dst = ((oy + py) * SHAPE_ATLAS_WIDTH + ox + px) * 4;
                    out.put(dst, slice[src]).put(dst + 1, slice[src + 1]).put(dst + 2, slice[src + 2]).put(dst + 3, slice[src + 3]);
                }
            }
        }
    }
}
