// Stand-in for Minecraft: the compiled sections one pass draws, by layer group.
package net.minecraft.client.renderer.chunk;

import java.util.List;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import net.minecraft.client.renderer.RenderPipelines;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public class ChunkSectionsToRender {
    private final List<SectionRenderDispatcher.RenderSection> sections;
    private final Matrix4f modelView;

    public ChunkSectionsToRender(List<SectionRenderDispatcher.RenderSection> sections, Matrix4fc modelView) {
        this.sections = List.copyOf(sections);
        this.modelView = new Matrix4f(modelView);
    }

    public List<SectionRenderDispatcher.RenderSection> sections() {
        return sections;
    }

    public Matrix4fc modelView() {
        return modelView;
    }

    /** Draws every section's mesh of the group's layers into the pass. */
    public void renderGroup(ChunkSectionLayerGroup group, RenderPass pass, GpuSampler sampler, GpuTextureView atlas,
                            boolean wireframe) {
        for (ChunkSectionLayer layer : group.layers()) {
            pass.setPipeline(RenderSystem.getCompiledPipeline(layer == ChunkSectionLayer.TRANSLUCENT
                ? RenderPipelines.TRANSLUCENT_TERRAIN : RenderPipelines.SOLID_TERRAIN));
            pass.setUniform("Sampler0", atlas, sampler);
            for (SectionRenderDispatcher.RenderSection section : sections) {
                MeshData mesh = section.getMesh(layer);
                if (mesh != null) pass.recordDraw(section + " " + layer, mesh.vertexCount());
            }
        }
    }
}
