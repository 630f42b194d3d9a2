// Stand-in for Minecraft: one kind of submitted feature draw, such as solid models.
package net.minecraft.client.renderer.feature.phase;

import java.util.ArrayList;
import java.util.List;

import com.mojang.renderpearl.api.commands.RenderPass;

import net.minecraft.client.renderer.feature.FeatureFrameContext;
import net.minecraft.client.renderer.oit.OitStage;

import org.jspecify.annotations.Nullable;

public class FeatureRenderPhase<T> {
    private final String name;
    private final List<T> submits = new ArrayList<>();

    public FeatureRenderPhase(String name) {
        this.name = name;
    }

    public void submit(T node) {
        submits.add(node);
    }

    public List<T> submits() {
        return submits;
    }

    /** Records one draw per submitted node into the pass. */
    public void execute(FeatureFrameContext context, @Nullable OitStage oitStage, RenderPass pass) {
        for (T node : submits) {
            pass.recordDraw(name + ": " + node, 4);
        }
    }
}
