package cz.gartadex.notlighting.render;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Colour of the light a block emits. Names catch the common emitters; anything we do not
 * recognise takes a colour derived from its map colour. Results are cached per block.
 */
public final class LightColors {
    private static final int WARM = 0xFFA04B;

    private LightColors() {
    }

    /**
     * Keyed by block identity: the colour found for the first state and position seen is reused
     * for every other state of that block.
     */
    private static final Map<Block, Integer> CACHE = new IdentityHashMap<>();

    public static int of(BlockState state, BlockGetter level, BlockPos pos) {
        Block block = state.getBlock();
        Integer hit = CACHE.get(block);
        if (hit != null) {
            return hit;
        }
        int color = byName(BuiltInRegistries.BLOCK.getKey(block).getPath());
        // 0 means no name matched. fromMapColor never returns 0, since every channel it builds is
        // at least 127.
        if (color == 0) {
            color = fromMapColor(state, level, pos);
        }
        CACHE.put(block, color);
        return color;
    }

    /** 0x00RRGGBB, or 0 when the name says nothing. */
    private static int byName(String id) {
        // Checks run top to bottom and the first match wins, so order matters: soul comes before
        // the generic torch and lantern rule, and redstone_lamp before redstone.
        if (id.contains("soul")) return 0x5ACDFF; // soul fire and soul lanterns burn that blue
        if (id.equals("redstone_lamp")) return 0xFFC882;
        if (id.contains("redstone")) return 0xFF2D1E;
        if (id.contains("copper") && (id.contains("torch") || id.contains("lantern"))) return 0x78FF82;
        if (id.contains("amethyst")) return 0xBE6EFF;
        if (id.equals("nether_portal")) return 0xB450FF;
        if (id.equals("crying_obsidian")) return 0xA046FF;
        if (id.equals("respawn_anchor")) return 0xC864FF;
        if (id.equals("end_portal") || id.equals("end_gateway")) return 0x7850E6;
        if (id.equals("sea_lantern")) return 0xBEF0FF;
        if (id.equals("glowstone")) return 0xFFD282;
        if (id.equals("shroomlight")) return 0xFF9650;
        if (id.contains("lava") || id.contains("magma")) return 0xFF6E23;
        if (id.equals("end_rod")) return 0xFFF5FF;
        if (id.equals("beacon")) return 0xDCF5FF;
        if (id.equals("glow_lichen")) return 0x8CFFC8;
        if (id.contains("sculk")) return 0x46E6FF;
        if (id.equals("ochre_froglight")) return 0xFFDC78;
        if (id.equals("verdant_froglight")) return 0xA0FF78;
        if (id.equals("pearlescent_froglight")) return 0xFFB4F0;
        if (id.contains("cave_vines")) return 0xFFBE5A;
        if (id.equals("conduit")) return 0x8CE6FF;
        if (id.equals("enchanting_table")) return 0xAA6EFF;
        if (id.equals("ender_chest")) return 0x64FFC8;
        if (id.equals("light")) return 0xFFFFFF;
        if (id.contains("ominous") || id.contains("trial_spawner") || id.contains("vault")) {
            return 0xFFAA5A;
        }
        // Must stay above the fire check, because "firefly" contains "fire".
        if (id.contains("firefly")) return 0xDCFF78;
        if (id.contains("fire") || id.contains("torch") || id.contains("lantern")
                || id.contains("campfire") || id.contains("candle")
                || id.contains("jack_o_lantern") || id.contains("furnace")
                || id.contains("smoker")) {
            return WARM;
        }
        return 0;
    }

    /** Colour from the block's map colour, for everything with no name of its own. */
    private static int fromMapColor(BlockState state, BlockGetter level, BlockPos pos) {
        try {
            int rgb = state.getMapColor(level, pos).col;
            int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF;
            // Example: map colour 0x806040 has peak 128. Scaled, that is 255, 191, 127, and lifted
            // half way to white it becomes 0xFFDFBF.
            int peak = Math.max(r, Math.max(g, b));
            // Too dark to carry a hue. This also keeps peak from being zero in the divisions
            // below.
            if (peak < 40) {
                return WARM;
            }
            // Keep the hue, lift it half way back to white.
            return (r * 255 / peak + 255) / 2 << 16
                    | (g * 255 / peak + 255) / 2 << 8
                    | (b * 255 / peak + 255) / 2;
        } catch (RuntimeException e) {
            return WARM; // fall back to warm light if the map colour cannot be read
        }
    }
}
