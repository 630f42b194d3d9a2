// Stand-in for Minecraft: reads sprites from the resources and lays them out in an atlas.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class SpriteLoader {
    /** A laid-out atlas: its size, mip levels and every sprite's region. */
    public record Preparations(int width, int height, int mipLevel, Map<Identifier, TextureAtlasSprite> regions) {
    }

    /** Sprite ids such as minecraft:block/stone, read from textures/block/stone.png; a missing image is 16x16. */
    public Preparations stitch(ResourceManager resources, List<Identifier> spriteIds, int mipLevel) {
        List<SpriteContents> contents = new ArrayList<>();
        for (Identifier id : spriteIds) {
            contents.add(load(resources, id));
        }
        contents.sort(Comparator.comparingInt(SpriteContents::height).reversed());
        int area = contents.stream().mapToInt(c -> c.width() * c.height()).sum();
        int widest = contents.stream().mapToInt(SpriteContents::width).max().orElse(16);
        int width = Integer.highestOneBit(Math.max(widest, (int) Math.ceil(Math.sqrt(Math.max(1, area))) * 2 - 1));
        // Shelf packing: left to right, a new row below the tallest sprite of the last one.
        int x = 0, y = 0, rowHeight = 0;
        List<int[]> places = new ArrayList<>();
        for (SpriteContents c : contents) {
            if (x + c.width() > width) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            places.add(new int[] {x, y});
            x += c.width();
            rowHeight = Math.max(rowHeight, c.height());
        }
        int height = Math.max(16, Integer.highestOneBit(Math.max(1, y + rowHeight) * 2 - 1));
        Map<Identifier, TextureAtlasSprite> regions = new LinkedHashMap<>();
        for (int i = 0; i < contents.size(); i++) {
            SpriteContents c = contents.get(i);
            regions.put(c.name(), new TextureAtlasSprite(c, places.get(i)[0], places.get(i)[1], width, height));
        }
        return new Preparations(width, height, mipLevel, regions);
    }

    private static SpriteContents load(ResourceManager resources, Identifier id) {
        Optional<Resource> resource = resources.getResource(id.withPath(path -> "textures/" + path + ".png"));
        if (resource.isPresent()) {
            try (InputStream in = resource.get().open()) {
                NativeImage image = NativeImage.read(in);
                return new SpriteContents(id, image.getWidth(), image.getHeight(), image);
            } catch (IOException e) {
                // An unreadable image counts as missing.
            }
        }
        return new SpriteContents(id, 16, 16, null);
    }
}
