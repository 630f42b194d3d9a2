// Stand-in for Minecraft: a sprite's place in an atlas.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    private final SpriteContents contents;
    private final int x;
    private final int y;
    private final int atlasWidth;
    private final int atlasHeight;

    public TextureAtlasSprite(SpriteContents contents, int x, int y, int atlasWidth, int atlasHeight) {
        this.contents = contents;
        this.x = x;
        this.y = y;
        this.atlasWidth = atlasWidth;
        this.atlasHeight = atlasHeight;
    }

    public SpriteContents contents() {
        return contents;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public float getU0() {
        return (float) x / atlasWidth;
    }

    public float getV0() {
        return (float) y / atlasHeight;
    }
}
