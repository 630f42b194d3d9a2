// Stand-in for Minecraft: an atlas texture holding many sprites, uploaded from a layout.
package net.minecraft.client.renderer.texture;

import java.nio.ByteBuffer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.GpuTexture;

import net.minecraft.resources.Identifier;

import org.lwjgl.system.MemoryUtil;

public class TextureAtlas extends AbstractTexture {
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");

    private final Identifier location;
    private SpriteLoader.Preparations layout;

    public TextureAtlas(Identifier location) {
        this.location = location;
    }

    public Identifier location() {
        return location;
    }

    public SpriteLoader.Preparations layout() {
        return layout;
    }

    /** Replaces the texture by one of the layout's size with every sprite's pixels; missing ones are magenta. */
    public void upload(SpriteLoader.Preparations preparations) {
        close();
        this.layout = preparations;
        texture = RenderSystem.getDevice().createTexture(() -> location.toString(),
            GpuTexture.USAGE_COPY_DST | GpuTexture.USAGE_TEXTURE_BINDING, GpuFormat.RGBA8_UNORM,
            preparations.width(), preparations.height(), 1, preparations.mipLevel() + 1);
        textureView = RenderSystem.getDevice().createTextureView(texture);
        for (TextureAtlasSprite sprite : preparations.regions().values()) {
            SpriteContents c = sprite.contents();
            ByteBuffer pixels = MemoryUtil.memAlloc(c.width() * c.height() * 4);
            for (int y = 0; y < c.height(); y++) {
                for (int x = 0; x < c.width(); x++) {
                    int abgr = c.image() != null ? c.image().getPixel(x, y) : ((x < 8) == (y < 8) ? 0xFFFF00FF : 0xFF000000);
                    pixels.putInt((y * c.width() + x) * 4, abgr);
                }
            }
            // Only mip level 0 of each sprite is written, although the texture has mipLevel + 1
            // levels, unlike Minecraft, which also fills the lower mip levels.
            RenderSystem.getDevice().createCommandEncoder().writeToTexture(texture, pixels, 0, 0,
                sprite.getX(), sprite.getY(), c.width(), c.height());
            MemoryUtil.memFree(pixels);
            if (c.image() != null) c.image().close();
        }
    }
}
