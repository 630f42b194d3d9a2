// Stand-in for Minecraft: a post-processing chain. Its passes are GPU content that the stand-in
// does not load; processing records one full-screen pass over the main target.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.RenderPass;

import java.util.Optional;

import net.minecraft.resources.Identifier;

public class PostChain {
    private final Identifier id;

    public PostChain(Identifier id) {
        this.id = id;
    }

    public Identifier id() {
        return id;
    }

    public void process(RenderTarget target) {
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                () -> "Post chain " + id, target.getColorTextureView(), Optional.empty())) {
            RenderSystem.bindDefaultUniforms(pass);
            pass.setPipeline(RenderSystem.getCompiledPipeline(RenderPipelines.POST_BLIT));
            pass.draw(3, 1, 0, 0);
        }
    }
}
