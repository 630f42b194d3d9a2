// Stand-in for Minecraft: the client: options, GUI, input, resources, the level and its renderers.
package net.minecraft.client;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.ShaderManager;
import net.minecraft.client.renderer.texture.SpriteLoader;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.ClientPackSource;
import net.minecraft.client.resources.language.ClientLanguage;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;

/**
 * Built from a Path instead of Minecraft's launch configuration, and it has no game loop of its
 * own, so callers drive tick and runFrame themselves.
 */
public class Minecraft {
    private static Minecraft instance;

    public final Path gameDirectory;
    private final Window window = new Window(854, 480);
    public final Options options;
    public final Font font = new Font();
    public final Gui gui;
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final MouseHandler mouseHandler = new MouseHandler();
    public LocalPlayer player;
    public ClientLevel level;
    public final LevelRenderer levelRenderer;
    public final GameRenderer gameRenderer;
    private final TextureManager textureManager = new TextureManager();
    private final ShaderManager shaderManager = new ShaderManager();
    private final PackRepository resourcePackRepository;
    private ResourceManager resourceManager = new MultiPackResourceManager(List.of());
    private final DeltaTracker.Timer deltaTracker = new DeltaTracker.Timer();

    public Minecraft(Path gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.options = new Options(this, gameDirectory);
        this.gui = new Gui(this);
        this.levelRenderer = new LevelRenderer(this);
        this.gameRenderer = new GameRenderer(this);
        this.resourcePackRepository = new PackRepository(new ClientPackSource());
        textureManager.register(TextureAtlas.LOCATION_BLOCKS, new TextureAtlas(TextureAtlas.LOCATION_BLOCKS));
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public PackRepository getResourcePackRepository() {
        return resourcePackRepository;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ShaderManager getShaderManager() {
        return shaderManager;
    }

    /** Re-reads the packs, then the language and the block atlas from the selected ones. */
    public void reloadResourcePacks() {
        // Runs synchronously and returns nothing, whereas Minecraft's reloadResourcePacks reloads
        // in the background and returns a future.
        resourcePackRepository.reload();
        resourceManager = new MultiPackResourceManager(resourcePackRepository.openAllSelected());
        Language.inject(ClientLanguage.loadFrom(resourceManager));
        List<Identifier> sprites = new ArrayList<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            if (block.defaultBlockState().isAir() || block instanceof LiquidBlock) continue;
            sprites.add(BuiltInRegistries.BLOCK.getKey(block).withPath(path -> "block/" + path));
        }
        TextureAtlas blocks = (TextureAtlas) textureManager.getTexture(TextureAtlas.LOCATION_BLOCKS);
        blocks.upload(new SpriteLoader().stitch(resourceManager, sprites, 4));
    }

    /** Enters a level with the player in it; null leaves it. */
    public void setLevel(ClientLevel level, LocalPlayer player) {
        this.level = level;
        this.player = player;
        if (level != null && player != null) level.addEntity(player);
        levelRenderer.setLevel(level);
    }

    public void resizeDisplay(int width, int height) {
        window.resize(width, height);
        gameRenderer.mainRenderTarget().resize(width, height);
        if (gui.screen() != null) {
            gui.screen().init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** One client tick: key presses reach their mappings, then the level ticks. */
    public void tick() {
        // Only queued presses and the level are ticked; Minecraft's tick also runs the GUI, player
        // input, renderers and more.
        keyboardHandler.tick();
        if (level != null) level.tick();
    }

    /** One frame at the given partial tick. */
    public void runFrame(float partialTick) {
        deltaTracker.setPartialTick(partialTick);
        gameRenderer.render(deltaTracker);
    }
}
