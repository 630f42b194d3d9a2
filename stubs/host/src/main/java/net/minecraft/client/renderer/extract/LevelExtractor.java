// Stand-in for Minecraft: extracts what the camera sees of the level into the render state.
package net.minecraft.client.renderer.extract;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class LevelExtractor {
    private final EntityRenderDispatcher dispatcher;

    public LevelExtractor(EntityRenderDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /** Every entity the frustum sees, except the camera's own in first person. */
    public void extractVisibleEntities(ClientLevel level, Camera camera, Frustum frustum, DeltaTracker deltaTracker,
                                       LevelRenderState state) {
        state.entityRenderStates.clear();
        Vec3 cam = camera.position();
        long cutOff = Util.toMillis(Minecraft.getInstance().options.chunkSectionFadeInTime().get());
        for (Entity entity : level.entitiesForRendering()) {
            if (entity == camera.entity() && !camera.isDetached()) continue;
            float partialTick = deltaTracker.getGameTimeDeltaPartialTick(!level.tickRateManager().isEntityFrozen(entity));
            if (isEntityVisible(entity, frustum, cam.x, cam.y, cam.z, partialTick, cutOff)) {
                state.entityRenderStates.add(dispatcher.extractEntity(entity, partialTick));
            }
        }
    }

    /** Whether the entity's box is in the view; the fade-in cut-off does not hide anything here. */
    public boolean isEntityVisible(Entity entity, Frustum frustum, double camX, double camY, double camZ,
                                   float partialTick, long texelVisibilityCutOff) {
        frustum.prepare(camX, camY, camZ);
        return frustum.isVisible(entity.getBoundingBox());
    }
}
