// Stand-in for Minecraft: one sprite's name, size and pixels (none when its image is missing).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public record SpriteContents(Identifier name, int width, int height, @Nullable NativeImage image) {
}
