// Stand-in for Minecraft: extracts entities into render states and submits their draws.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
    public EntityRenderState extractEntity(Entity entity, float partialTick) {
        EntityRenderState state = new EntityRenderState();
        state.type = entity.getTypeName();
        state.x = entity.xOld + (entity.getX() - entity.xOld) * partialTick;
        state.y = entity.yOld + (entity.getY() - entity.yOld) * partialTick;
        state.z = entity.zOld + (entity.getZ() - entity.zOld) * partialTick;
        state.bbWidth = entity.getBbWidth();
        state.bbHeight = (float) (entity.getBoundingBox().maxY - entity.getBoundingBox().minY);
        state.isInvisible = entity.isInvisible();
        extractShadow(state, entity);
        return state;
    }

    /** The round blob shadow under an entity. */
    private void extractShadow(EntityRenderState state, Entity entity) {
        state.shadowRadius = Math.min(entity.getBbWidth() * 0.5F + 0.2F, 32.0F);
        state.shadowStrength = 1.0F;
    }

    /** Hands the entity's model, and its blob shadow if it has one, to the collector. */
    public void submit(EntityRenderState state, CameraRenderState camera, double x, double y, double z,
                       PoseStack poseStack, SubmitNodeCollector collector) {
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        SubmitNodeCollection collection = collector.order(0);
        if (!state.isInvisible) {
            collection.submitModel(state.type + String.format(" at %.1f %.1f %.1f", x, y, z), false);
            // A slime's outer layer is translucent.
            if (state.type.equals("slime")) collection.submitModel("slime outer layer", true);
        }
        if (state.shadowRadius > 0.0F) {
            collection.submitShadow(state.type + " radius " + state.shadowRadius);
        }
        poseStack.popPose();
    }
}
