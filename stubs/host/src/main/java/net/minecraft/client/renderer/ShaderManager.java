// Stand-in for Minecraft: hands out post chains by id.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

public class ShaderManager {
    private final Map<Identifier, PostChain> postChains = new HashMap<>();

    public PostChain getPostChain(Identifier id, Set<Identifier> externalTargets) {
        return postChains.computeIfAbsent(id, PostChain::new);
    }
}
