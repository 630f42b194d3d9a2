// Stand-in for Minecraft: extracts and draws the level: sky, chunk sections, entities, clouds.
// Each step is its own method; passes rasterize nothing, they record what they draw.
package net.minecraft.client.renderer;

import java.util.Optional;
import java.util.OptionalDouble;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.client.Camera;
import net.minecraft.client.CloudStatus;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.chunk.ChunkSectionLayerGroup;
import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.util.ARGB;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionf;

public class LevelRenderer {
    private final Minecraft minecraft;
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final LevelExtractor levelExtractor = new LevelExtractor(entityRenderDispatcher);
    private final SkyRenderer skyRenderer = new SkyRenderer();
    private final FogRenderer fogRenderer = new FogRenderer();
    private final FeatureRenderDispatcher featureRenderDispatcher = new FeatureRenderDispatcher();
    private final SectionRenderDispatcher sectionRenderDispatcher = new SectionRenderDispatcher();
    private final SubmitNodeStorage submitNodeStorage = new SubmitNodeStorage();
    private final ObjectArrayList<SectionRenderDispatcher.RenderSection> visibleSections = new ObjectArrayList<>();
    /** Multi-draw indirect terrain is not offered by the stand-in device. */
    private boolean usingMultiDrawIndirectForTerrain;
    private ClientLevel level;
    private ViewArea viewArea;
    private int cloudPasses;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
        this.visibleSections.clear();
        this.viewArea = level == null ? null : new ViewArea(sectionRenderDispatcher, level);
    }

    public ViewArea viewArea() {
        return viewArea;
    }

    public ObjectArrayList<SectionRenderDispatcher.RenderSection> visibleSections() {
        return visibleSections;
    }

    public EntityRenderDispatcher entityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public FogRenderer fogRenderer() {
        return fogRenderer;
    }

    public SubmitNodeStorage submitNodeStorage() {
        return submitNodeStorage;
    }

    /** How many times the game's own clouds were drawn. */
    public int cloudPasses() {
        return cloudPasses;
    }

    /** Marks the block's section, and the neighbours sharing its faces, for recompiling. */
    public void setBlockDirty(BlockPos pos) {
        if (viewArea == null) return;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    SectionRenderDispatcher.RenderSection section = viewArea.getRenderSectionAt(pos.offset(dx, dy, dz));
                    if (section != null) section.setDirty();
                }
            }
        }
    }

    /** Fills the level's render state: camera, sky, clouds, visible sections and entities. */
    public void extractLevel(GameRenderState state, Camera camera, Matrix4fc projection, DeltaTracker deltaTracker) {
        LevelRenderState levelState = state.levelRenderState;
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        levelState.worldPartialTicks = partialTick;
        levelState.gameTime = level.getGameTime();
        levelState.cloudHeight = level.dimensionType().cloudHeight();
        levelState.cloudColor = level.getCloudColor(partialTick);
        CameraRenderState cameraState = levelState.cameraRenderState;
        cameraState.initialized = true;
        cameraState.pos = camera.position();
        cameraState.blockPos = camera.blockPosition();
        cameraState.fogType = camera.getFluidInCamera();
        cameraState.orientation.set(camera.rotation());
        cameraState.viewRotationMatrix.rotation(new Quaternionf(camera.rotation()).conjugate());
        Frustum frustum = new Frustum(cameraState.viewRotationMatrix, projection);
        skyRenderer.extractRenderState(level, partialTick, levelState.skyRenderState);
        applyFrustum(frustum, camera.position());
        levelExtractor.extractVisibleEntities(level, camera, frustum, deltaTracker, levelState);
    }

    /**
     * Each section is tested against the frustum alone, whereas the game also walks an occlusion
     * graph from the camera's section to skip sections hidden behind others.
     */
    private void applyFrustum(Frustum frustum, Vec3 camera) {
        visibleSections.clear();
        frustum.prepare(camera.x, camera.y, camera.z);
        for (SectionRenderDispatcher.RenderSection section : viewArea.sections()) {
            if (frustum.isVisible(section.getBoundingBox())) visibleSections.add(section);
        }
    }

    /** Draws the level: sky, opaque terrain and features, clouds, translucent terrain and features. */
    public void renderLevel(GameRenderState state, Matrix4fc projection) {
        // Unlike the game, this stub draws no weather, particles, world border or block outline.
        LevelRenderState levelState = state.levelRenderState;
        fogRenderer.setupFog(levelState.cameraRenderState, state.optionsRenderState.cloudRange * 16.0F);
        renderSky(levelState);
        Matrix4f modelView = new Matrix4f(levelState.cameraRenderState.viewRotationMatrix);
        ChunkSectionsToRender sections = usingMultiDrawIndirectForTerrain
            ? prepareChunkRendersIndirect(modelView, false) : prepareChunkRenders(modelView, false);
        submitNodeStorage.clear();
        submitEntities(levelState, submitNodeStorage);
        FeatureRenderDispatcher.PreparedFrame frame = featureRenderDispatcher.prepareFrame(submitNodeStorage,
            levelState.cameraRenderState);
        renderOpaque(sections, frame);
        renderClouds(state);
        renderTranslucent(sections, frame);
    }

    private RenderPass mainPass(String label) {
        RenderTarget target = minecraft.gameRenderer.mainRenderTarget();
        RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> label,
            target.getColorTextureView(), Optional.empty(), target.getDepthTextureView(), OptionalDouble.empty());
        RenderSystem.bindDefaultUniforms(pass);
        return pass;
    }

    private void renderSky(LevelRenderState levelState) {
        if (levelState.skyRenderState.skybox == DimensionType.Skybox.NONE) return;
        try (RenderPass pass = mainPass("Sky")) {
            if (levelState.skyRenderState.skybox == DimensionType.Skybox.END) {
                skyRenderer.renderEndSky(pass);
                if (levelState.skyRenderState.endFlashIntensity > 0.0F) {
                    skyRenderer.renderEndFlash(pass, new PoseStack(), levelState.skyRenderState.endFlashIntensity,
                        minecraft.gameRenderer.getMainCamera().yRot(), levelState.worldPartialTicks);
                }
            } else {
                // Only the sky disc is drawn here, while the game also draws the sunrise glow,
                // sun, moon and stars in the overworld.
                skyRenderer.renderSkyDisc(pass);
            }
        }
    }

    /** The visible sections, compiled where they changed. */
    public ChunkSectionsToRender prepareChunkRenders(Matrix4fc modelView, boolean sortTranslucent) {
        // sortTranslucent is ignored and dirty sections compile right here on the calling thread,
        // whereas the game compiles sections on worker threads and re-sorts translucent faces.
        for (SectionRenderDispatcher.RenderSection section : visibleSections) {
            section.compileIfDirty(level);
        }
        return new ChunkSectionsToRender(visibleSections, modelView);
    }

    public ChunkSectionsToRender prepareChunkRendersIndirect(Matrix4fc modelView, boolean sortTranslucent) {
        return prepareChunkRenders(modelView, sortTranslucent);
    }

    /** Every extracted entity, placed relative to the camera. */
    public void submitEntities(LevelRenderState levelState, SubmitNodeCollector collector) {
        Vec3 camera = levelState.cameraRenderState.pos;
        for (EntityRenderState entity : levelState.entityRenderStates) {
            entityRenderDispatcher.submit(entity, levelState.cameraRenderState,
                entity.x - camera.x, entity.y - camera.y, entity.z - camera.z, new PoseStack(), collector);
        }
    }

    private GpuTextureView blockAtlas() {
        return minecraft.getTextureManager().getTexture(TextureAtlas.LOCATION_BLOCKS).getTextureView();
    }

    private void renderOpaque(ChunkSectionsToRender sections, FeatureRenderDispatcher.PreparedFrame frame) {
        try (RenderPass pass = mainPass("Opaque")) {
            GpuSampler sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
            sections.renderGroup(ChunkSectionLayerGroup.OPAQUE, pass, sampler, blockAtlas(), false);
            frame.executeSolid(pass);
        }
    }

    /** The game's own flat clouds, unless they are off or have no colour. */
    private void renderClouds(GameRenderState state) {
        if (state.optionsRenderState.cloudStatus == CloudStatus.OFF
            || ARGB.alpha(state.levelRenderState.cloudColor) == 0) return;
        cloudPasses++;
        try (RenderPass pass = mainPass("Clouds")) {
            pass.setPipeline(RenderSystem.getCompiledPipeline(RenderPipelines.CLOUDS));
            // The game builds cloud geometry from its cloud texture over the cloud range, while
            // this stub draws a fixed count of 36 vertices for fancy clouds and 6 otherwise.
            pass.draw(state.optionsRenderState.cloudStatus == CloudStatus.FANCY ? 36 : 6, 1, 0, 0);
        }
    }

    private void renderTranslucent(ChunkSectionsToRender sections, FeatureRenderDispatcher.PreparedFrame frame) {
        try (RenderPass pass = mainPass("Translucent")) {
            executeClassicTransparency(sections, frame, pass);
        }
    }

    private void executeClassicTransparency(ChunkSectionsToRender chunkSectionsToRender,
                                            FeatureRenderDispatcher.PreparedFrame renderList, RenderPass renderPass) {
        GpuSampler sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
        chunkSectionsToRender.renderGroup(ChunkSectionLayerGroup.TRANSLUCENT, renderPass, sampler, blockAtlas(), false);
        renderList.executeTranslucent(renderPass, null);
    }
}
