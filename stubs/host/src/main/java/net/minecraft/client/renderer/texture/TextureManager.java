// Stand-in for Minecraft: the game's textures by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    /** The registered texture, or null. */
    public AbstractTexture getTexture(Identifier id) {
        return textures.get(id);
    }
}
