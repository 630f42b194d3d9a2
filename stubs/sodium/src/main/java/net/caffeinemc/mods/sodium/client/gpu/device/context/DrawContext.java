// Stand-in for Sodium: the render pass a batch draws into.
package net.caffeinemc.mods.sodium.client.gpu.device.context;

import com.mojang.renderpearl.api.commands.RenderPass;

public record DrawContext(RenderPass renderPass) {
}
