// Stand-in for Minecraft: draws the sky of the level's skybox, and the End's flashes.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.commands.RenderPass;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.world.level.dimension.DimensionType;

import org.joml.Vector3f;

public class SkyRenderer {
    /** Sun, moon and stars from the time of day, rain and the skybox. */
    public void extractRenderState(ClientLevel level, float partialTick, SkyRenderState state) {
        state.skybox = level.dimensionType().skybox();
        float angle = level.getTimeOfDay(partialTick) * (float) (Math.PI * 2);
        state.sunAngle = angle;
        state.moonAngle = angle + (float) Math.PI;
        state.starAngle = angle;
        state.rainBrightness = 1.0F - level.getRainLevel(partialTick);
        state.starBrightness = level.getStarBrightness(partialTick);
        float daylight = Math.max(0.0F, Math.min(1.0F, (float) Math.cos(angle) * 2.0F + 0.5F));
        // The colour is fixed here, whereas the game blends the sky colours of the biomes around
        // the camera.
        state.skyColor = state.skybox == DimensionType.Skybox.OVERWORLD
            ? new Vector3f(0.47F, 0.65F, 1.0F).mul(daylight * state.rainBrightness) : null;
        state.endFlashIntensity = level.getEndFlashIntensity(partialTick);
        state.endFlashXAngle = level.getEndFlashXAngle();
        state.endFlashYAngle = level.getEndFlashYAngle();
    }

    public void renderSkyDisc(RenderPass pass) {
        pass.setPipeline(RenderSystem.getCompiledPipeline(RenderPipelines.SKY));
        pass.draw(4, 1, 0, 0);
    }

    public void renderEndSky(RenderPass pass) {
        pass.setPipeline(RenderSystem.getCompiledPipeline(RenderPipelines.END_SKY));
        pass.draw(36, 1, 0, 0);
    }

    /** A flash of light across the End's sky, in the flash's direction. */
    public void renderEndFlash(RenderPass pass, PoseStack poseStack, float endFlashIntensity, float viewYRot,
                               float partialTick) {
        // The game turns the pose by the flash's angles before drawing, while this stub records
        // one draw and applies no rotation.
        poseStack.pushPose();
        pass.setPipeline(RenderSystem.getCompiledPipeline(RenderPipelines.SKY));
        pass.recordDraw("end flash " + endFlashIntensity, 4);
        poseStack.popPose();
    }
}
