// Stand-in for Minecraft: one kind of submitted feature draw, such as solid models.
package net.minecraft.client.renderer.feature.phase;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.renderer.feature.FeatureFrameContext;
import net.minecraft.client.renderer.oit.OitStage;

import org.jspecify.annotations.Nullable;

public class FeatureRenderPhase<T> {
    private final String name;
    private final RenderPipeline pipeline;
    private final List<T> submits = new ArrayList<>();

    public FeatureRenderPhase(String name, RenderPipeline pipeline) {
        this.name = name;
        this.pipeline = pipeline;
    }

    public void submit(T node) {
        submits.add(node);
    }

    public List<T> submits() {
        return submits;
    }

    /** Records one draw per submitted node into the pass, with the phase's pipeline. */
    public void execute(FeatureFrameContext context, @Nullable OitStage oitStage, RenderPass pass) {
        if (submits.isEmpty()) return;
        pass.setPipeline(RenderSystem.getCompiledPipeline(pipeline));
        for (T node : submits) {
            pass.recordDraw(name + ": " + node, 4);
        }
    }
}
