// Stand-in for Sodium: what a batch draws into: the render pass and, for indexed drawing, the quad index buffer.
package net.caffeinemc.mods.sodium.client.gpu.device.context;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.RenderPass;

import org.jspecify.annotations.Nullable;

public record DrawContext(RenderPass renderPass, @Nullable GpuBuffer indexBuffer) {
}
