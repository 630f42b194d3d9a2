// Stand-in for Sodium: takes over the game's chunk meshing and drawing in its level renderer.
package net.caffeinemc.mods.sodium.mixin;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4fc;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin {
    @Shadow
    @Final
    private ObjectArrayList<SectionRenderDispatcher.RenderSection> visibleSections;

    @Unique
    private SodiumWorldRenderer sodium$renderer;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void sodium$create(Minecraft minecraft, CallbackInfo ci) {
        sodium$renderer = new SodiumWorldRenderer();
    }

    @Inject(method = "setLevel", at = @At("RETURN"))
    private void sodium$setLevel(ClientLevel level, CallbackInfo ci) {
        sodium$renderer.setLevel(level);
    }

    @Inject(method = "setBlockDirty", at = @At("HEAD"))
    private void sodium$scheduleRebuild(BlockPos pos, CallbackInfo ci) {
        sodium$renderer.scheduleRebuildForBlockArea(pos);
    }

    @Inject(method = "applyFrustum", at = @At("RETURN"))
    private void sodium$setupTerrain(Frustum frustum, Vec3 camera, CallbackInfo ci) {
        // Passes on the game's frustum-culled sections; Sodium does its own occlusion culling and
        // does not use this list.
        sodium$renderer.setupTerrain(visibleSections, camera.x, camera.y, camera.z);
    }

    @Inject(method = "renderLevel", at = @At("HEAD"))
    private void sodium$captureProjection(GameRenderState state, Matrix4fc projection, CallbackInfo ci) {
        sodium$renderer.setProjection(projection);
    }

    /** Sodium's sections replace the game's, which are never compiled. */
    @Inject(method = "prepareChunkRenders", at = @At("HEAD"), cancellable = true)
    private void sodium$prepareChunkRenders(Matrix4fc modelView, boolean sortTranslucent,
                                            CallbackInfoReturnable<ChunkSectionsToRender> cir) {
        cir.setReturnValue(sodium$renderer.createChunkSections(modelView));
    }
}
