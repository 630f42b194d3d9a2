package cz.gartadex.notlighting.render;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import cz.gartadex.notlighting.NotLightingClient;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.SpriteLoader;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Util;

import org.lwjgl.system.MemoryUtil;

/**
 * Normal and specular maps for the block atlas — a normal map beside a block texture turns a
 * flat quad into a bumpy surface, a specular map beside it makes it shiny.
 *
 * <p>The two maps travel in ONE texture, normal in the top half and specular below it. That is
 * possible because they share the atlas layout: every sprite keeps the same rectangle as in the
 * block atlas.
 *
 * <p>The atlas is rebuilt whenever the block atlas is, on a background thread so the caller is
 * never stalled.
 */
public final class PbrTextures {

    /** The block shader's sampler for the packed normal + specular atlas. */
    public static final String ATLAS_UNIFORM = "NLPbrAtlas";

    /** The values a sprite without its own map gets. */
    private static final int DEFAULT_NORMAL = 0xFFFF8080; // flat, pointing straight out
    /**
     * Stored as bytes 00 00 00 00, so a sprite without a specular map has every specular channel
     * at zero.
     */
    private static final int DEFAULT_SPECULAR = 0x00000000; // no specular response

    /**
     * One texel wide and two tall: normal on top, specular below, like the packed atlas. It is
     * bound while no atlas exists, so the sampler always has a texture. It is created once and
     * never released here.
     */
    private static GpuTexture dummy;
    private static GpuTextureView dummyView;

    /** Normal + Specular */
    private static GpuTexture atlas;

    /**
     * Non-null exactly when atlas is non-null. Both are set in upload and cleared in
     * releaseAtlases.
     */
    private static GpuTextureView atlasView;
    /**
     * Null until the first block atlas upload. No build starts before then.
     */
    private static Layout layout;

    /** Bumped whenever the block atlas changes, so a stale background build is thrown away. */
    private static int generation;

    /**
     * The geometry of the block atlas, once known, the normal and the specular atlas share it
     * exactly, each one half of the packed texture.
     */
    private record Sprite(Identifier name, int x, int y, int width, int height) {}

    /**
     * mipLevels counts level 0 as well, so a block atlas with mipLevel 4 gives 5 levels.
     */
    private record Layout(List<Sprite> sprites, int width, int height, int mipLevels) {}

    /** Everything one background build produced. */
    private record Built(
            int generation, Layout layout, ByteBuffer[] normal, ByteBuffer[] specular, int found) {
        /**
         * ensureCreated calls this right after upload, and also for discarded results. The buffers
         * must not be touched afterwards.
         */
        void free() {
            for (ByteBuffer buffer : normal) MemoryUtil.memFree(buffer);
            for (ByteBuffer buffer : specular) MemoryUtil.memFree(buffer);
        }
    }

    /**
     * The generation a build was last started for, or -1 to force a new one. It is set when the
     * build starts, not when it ends, so no second build starts while one is pending. A failed
     * build is therefore not retried until the generation changes.
     */
    private static int builtGeneration = -1;
    private static CompletableFuture<Built> pending;
    /**
     * Sprites with at least one own map in the uploaded atlas. It is 0 after releaseAtlases.
     */
    private static int found;

    private PbrTextures() {}

    /** True when at least one block has its own normal or specular map. */
    public static boolean available() {
        return atlas != null && found > 0;
    }

    /** How many block sprites have their own maps — 0 without an atlas. */
    public static int count() {
        return atlas != null ? found : 0;
    }

    /** Takes over the layout of the freshly uploaded block atlas. */
    public static void onBlockAtlasUploaded(SpriteLoader.Preparations preparations) {
        List<Sprite> sprites = new ArrayList<>(preparations.regions().size());
        int width = preparations.width();
        int height = preparations.height();
        for (TextureAtlasSprite sprite : preparations.regions().values()) {
            int w = sprite.contents().width();
            int h = sprite.contents().height();
            // u0/v0 is where this sprite begins in the atlas, in texels.
            int x = Math.round(sprite.getU0() * width);
            int y = Math.round(sprite.getV0() * height);
            sprites.add(new Sprite(sprite.contents().name(), x, y, w, h));
        }
        layout = new Layout(sprites, width, height, preparations.mipLevel() + 1);
        // Makes any pending or running build stale. ensureCreated then discards its result and
        // starts a new one.
        generation++;
        releaseAtlases(); // the old ones no longer match the block atlas
    }

    /** Uploads a finished build and kicks off a new one when one is due. */
    public static void ensureCreated() {
        // Created once, on the first call, on the render thread.
        if (dummy == null) {
            dummy = RenderSystem.getDevice().createTexture(
                    () -> "NotLighting PBR atlas (empty)",
                    GpuTexture.USAGE_COPY_DST | GpuTexture.USAGE_TEXTURE_BINDING,
                    GpuFormat.RGBA8_UNORM, 1, 2, 1, 1);
            ByteBuffer pixels = MemoryUtil.memAlloc(8);
            // A buffer from memAlloc uses native byte order. On a little-endian machine 0xFFFF8080
            // lands as R 0x80, G 0x80, B 0xFF, A 0xFF.
            pixels.putInt(0, DEFAULT_NORMAL).putInt(4, DEFAULT_SPECULAR);
            RenderSystem.getDevice().createCommandEncoder()
                    .writeToTexture(dummy, pixels, 0, 0, 0, 0, 1, 2);
            MemoryUtil.memFree(pixels);
            dummyView = RenderSystem.getDevice().createTextureView(dummy);
        }

        boolean wanted = NotLightingClient.config().wantsPbr();

        // Only a finished future is joined, so join never stalls the render thread.
        if (pending != null && pending.isDone()) {
            Built result = null;
            try {
                result = pending.join();
            } catch (RuntimeException exception) {
                NotLightingClient.LOGGER.warn("NotLighting: could not load the PBR textures", exception);
            }
            pending = null;
            if (result != null) {
                // A result for an older generation, or one that arrives while PBR is off, is not
                // uploaded.
                if (wanted && result.generation() == generation) {
                    upload(result);
                    builtGeneration = generation;
                }
                // Freed whether uploaded or not, otherwise the native buffers would leak.
                result.free();
            }
        }

        if (!wanted) {
            if (atlas != null) releaseAtlases();
            // Turning PBR on again rebuilds even though the block atlas did not change.
            builtGeneration = -1;
            return;
        }

        boolean stale = builtGeneration != generation;
        if (pending == null && layout != null && stale) {
            // Generation and layout are captured on the render thread, because
            // onBlockAtlasUploaded may replace them while the build runs.
            int started = generation;
            Layout captured = layout;
            ResourceManager resources = Minecraft.getInstance().getResourceManager();
            builtGeneration = started;
            pending = CompletableFuture.supplyAsync(
                    () -> build(started, captured, resources), Util.backgroundExecutor());
        }
    }

    private static void releaseAtlases() {
        if (atlas != null) {
            atlasView.close();
            atlas.close();
            atlas = null;
            atlasView = null;
        }
        found = 0;
    }

    private static void upload(Built result) {
        releaseAtlases();
        // Without any map no atlas is made, and bind falls back to the dummy.
        if (result.found() == 0) return;

        Layout layout = result.layout();
        int maxSize = RenderSystem.getDevice().getDeviceInfo().limits().maxTextureSize();
        // The packed texture is twice the block atlas height. For example, a 4096 high atlas needs
        // 8192. Only this height is checked against the limit.
        if (layout.height() * 2 > maxSize) {
            NotLightingClient.LOGGER.warn(
                    "NotLighting: the block atlas is too big for the PBR textures ({} x {})",
                    layout.width(), layout.height() * 2);
            return;
        }
        atlas =
                RenderSystem.getDevice().createTexture(
                        () -> "NotLighting PBR atlas",
                        GpuTexture.USAGE_COPY_DST | GpuTexture.USAGE_TEXTURE_BINDING,
                        GpuFormat.RGBA8_UNORM, layout.width(), layout.height() * 2,
                        1, layout.mipLevels());
        // At every level specular starts at that level's own height. For example, with a 1024 high
        // atlas, mip 2 has h 256, so specular starts at row 256 of a 512 high level. That keeps
        // the halves apart at every level.
        for (int mip = 0; mip < layout.mipLevels(); mip++) {
            int w = Math.max(1, layout.width() >> mip);
            int h = Math.max(1, layout.height() >> mip);
            RenderSystem.getDevice().createCommandEncoder()
                    .writeToTexture(atlas, result.normal()[mip], mip, 0, 0, 0, w, h);
            RenderSystem.getDevice().createCommandEncoder()
                    .writeToTexture(atlas, result.specular()[mip], mip, 0, 0, h, w, h);
        }
        atlasView = RenderSystem.getDevice().createTextureView(atlas);
        found = result.found();
        NotLightingClient.LOGGER.info("NotLighting: PBR textures of {} blocks loaded", found);
    }

    /** Binds the atlas, or the one-texel default pair while there is none. */
    public static void bind(RenderPass pass) {
        if (dummyView == null) return;
        // Nearest filtering never blends a texel with its neighbour within a level.
        GpuSampler sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST, true);
        pass.setUniform(ATLAS_UNIFORM, atlasView != null ? atlasView : dummyView, sampler);
    }

    /** Reads every block's maps and packs them into the normal/specular atlas with mips. */
    private static Built build(int builtFor, Layout layout, ResourceManager resources) {
        // Runs on a background executor, so it only fills native buffers and never touches the
        // GPU.
        int found = 0;
        ByteBuffer[] normal = new ByteBuffer[layout.mipLevels()];
        ByteBuffer[] specular = new ByteBuffer[layout.mipLevels()];
        try {
            normal[0] = MemoryUtil.memAlloc(layout.width() * layout.height() * 4);
            specular[0] = MemoryUtil.memAlloc(layout.width() * layout.height() * 4);
            // Everything a block does not map keeps the default values.
            fill(normal[0], DEFAULT_NORMAL);
            fill(specular[0], DEFAULT_SPECULAR);

            for (Sprite sprite : layout.sprites()) {
                // After this break the partial result is still returned. ensureCreated discards it
                // by its generation.
                if (builtFor != generation) break; // a newer build exists, this one is going in the bin
                // Both maps are read even when the first is found; the sprite is still counted
                // once.
                boolean hasNormal = copyMap(resources, sprite, "_n", normal[0], layout.width());
                boolean hasSpecular = copyMap(resources, sprite, "_s", specular[0], layout.width());
                if (hasNormal | hasSpecular) found++;
            }

            for (int mip = 1; mip < layout.mipLevels(); mip++) {
                // Each level halves the size of the one before. For example, 1024 wide gives 512
                // at level 1 and 256 at level 2.
                normal[mip] = downsample(normal[mip - 1], Math.max(1, layout.width() >> (mip - 1)), Math.max(1, layout.height() >> (mip - 1)));
                specular[mip] = downsample(specular[mip - 1], Math.max(1, layout.width() >> (mip - 1)), Math.max(1, layout.height() >> (mip - 1)));
            }
        } catch (RuntimeException | OutOfMemoryError exception) {
            // A half-built set frees what was allocated, the rest is still null.
            for (ByteBuffer buffer : normal) if (buffer != null) MemoryUtil.memFree(buffer);
            for (ByteBuffer buffer : specular) if (buffer != null) MemoryUtil.memFree(buffer);
            // Rethrown so the future completes exceptionally. An OutOfMemoryError is wrapped so
            // the same catch in ensureCreated handles it.
            throw exception instanceof RuntimeException runtime ? runtime : new RuntimeException(exception);
        }
        return new Built(builtFor, layout, normal, specular, found);
    }

    /** Fills a whole mip level with one value. */
    private static void fill(ByteBuffer pixels, int value) {
        // Four bytes per RGBA8 texel.
        int texels = pixels.capacity() / 4;
        for (int i = 0; i < texels; i++) pixels.putInt(i * 4, value);
    }

    /** Copies one block's map into place, sprites without one simply keep their default values. */
    private static boolean copyMap(ResourceManager resources, Sprite sprite, String suffix,
            ByteBuffer atlas, int atlasWidth) {
        // For example, minecraft:block/stone with "_n" becomes
        // minecraft:textures/block/stone_n.png.
        Identifier location = sprite.name().withPath(path -> "textures/" + path + suffix + ".png");
        Optional<Resource> resource = resources.getResource(location);
        if (resource.isEmpty()) return false;
        try (InputStream stream = resource.get().open();
                NativeImage image = NativeImage.read(stream)) {
            int width = image.getWidth();
            int height = image.getHeight();
            if (width <= 0 || height <= 0) return false;
            // The map may have another resolution than the sprite. The width ratio sets the
            // scale, the height is taken only as far as the sprite reaches, at most the map's own.
            float ratio = (float) width / sprite.width();
            int mapHeight = Math.max(1, Math.min(height, Math.round(sprite.height() * ratio)));
            long source = image.getPointer();
            for (int y = 0; y < sprite.height(); y++) {
                // Samples at texel centres. With y 0, mapHeight 32 and sprite height 16 it reads
                // row 1.
                int sourceY = Math.min(mapHeight - 1, (int) ((y + 0.5F) * mapHeight / sprite.height()));
                for (int x = 0; x < sprite.width(); x++) {
                    int sourceX = Math.min(width - 1, (int) ((x + 0.5F) * width / sprite.width()));
                    int pixel = MemoryUtil.memGetInt(source + ((long) sourceY * width + sourceX) * 4L);
                    // NativeImage reads a texel as 0xAABBGGRR, the same order a little-endian
                    // GPU reads RGBA8.
                    atlas.putInt(((sprite.y() + y) * atlasWidth + (sprite.x() + x)) * 4, pixel);
                }
            }
            return true;
        } catch (IOException | RuntimeException exception) {
            // A map that is broken or has another format is skipped, it must not fail the build.
            NotLightingClient.LOGGER.debug("NotLighting: could not read {}", location, exception);
            return false;
        }
    }

    /** Halves a mip level, averaging 2x2 texels into one. */
    private static ByteBuffer downsample(ByteBuffer source, int width, int height) {
        // Odd sizes round down, never below 1. For a level of size 1 the clamps make all four taps
        // the same texel.
        int targetWidth = Math.max(1, width >> 1);
        int targetHeight = Math.max(1, height >> 1);
        ByteBuffer target = MemoryUtil.memAlloc(targetWidth * targetHeight * 4);
        for (int y = 0; y < targetHeight; y++) {
            int sourceY0 = Math.min(height - 1, y * 2);
            int sourceY1 = Math.min(height - 1, y * 2 + 1);
            for (int x = 0; x < targetWidth; x++) {
                int sourceX0 = Math.min(width - 1, x * 2);
                int sourceX1 = Math.min(width - 1, x * 2 + 1);
                int t00 = (sourceY0 * width + sourceX0) * 4;
                int t10 = (sourceY0 * width + sourceX1) * 4;
                int t01 = (sourceY1 * width + sourceX0) * 4;
                int t11 = (sourceY1 * width + sourceX1) * 4;
                int out = (y * targetWidth + x) * 4;
                for (int channel = 0; channel < 4; channel++) {
                    int sum = (source.get(t00 + channel) & 0xFF) + (source.get(t10 + channel) & 0xFF)
                            + (source.get(t01 + channel) & 0xFF) + (source.get(t11 + channel) & 0xFF);
                    // Adding 2 rounds to nearest. For example, 0x80 + 0x80 + 0xFF + 0xFF = 766,
                    // and (766 + 2) >> 2 = 192.
                    target.put(out + channel, (byte) ((sum + 2) >> 2));
                }
            }
        }
        return target;
    }
}
