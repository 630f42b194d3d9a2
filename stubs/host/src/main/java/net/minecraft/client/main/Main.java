// Stand-in for Minecraft: the client's start. Boots the game with the mods the loader found, runs
// a number of ticks and frames, and exits. Options:
//   --ticks N            ticks to run, one frame after each (default 20)
//   --dimension D        overworld, the_nether or the_end
//   --time T             the day time (6000 is noon, 18000 midnight)
//   --press KEY@TICK     press a key (its code) before that tick; may repeat
//   --screenshot FILE    save the GUI as PNG at the end
package net.minecraft.client.main;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.RenderPass;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class Main {
    private Main() {
    }

    /** Builds the world, loads the options, reads the packs and calls the mods' client entrypoints. */
    public static Minecraft boot(Path gameDirectory, ResourceKey<Level> dimension) {
        Minecraft minecraft = new Minecraft(gameDirectory);
        DemoWorld.enter(minecraft, dimension);
        minecraft.options.load();
        minecraft.reloadResourcePacks();
        FabricLoaderImpl.INSTANCE.invokeEntrypoints("client", ClientModInitializer.class,
            ClientModInitializer::onInitializeClient);
        return minecraft;
    }

    public static void main(String[] args) throws Exception {
        int ticks = 20;
        String dimension = "overworld";
        long time = -1;
        String screenshot = null;
        List<int[]> presses = new ArrayList<>();
        for (int i = 0; i < args.length - 1; i += 2) {
            switch (args[i]) {
                case "--ticks" -> ticks = Integer.parseInt(args[i + 1]);
                case "--dimension" -> dimension = args[i + 1];
                case "--time" -> time = Long.parseLong(args[i + 1]);
                case "--press" -> {
                    String[] p = args[i + 1].split("@");
                    presses.add(new int[] {Integer.parseInt(p[0]), Integer.parseInt(p[1])});
                }
                case "--screenshot" -> screenshot = args[i + 1];
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        Path gameDirectory = FabricLoader.getInstance().getGameDir();
        ResourceKey<Level> key = switch (dimension) {
            case "the_nether" -> Level.NETHER;
            case "the_end" -> Level.END;
            default -> Level.OVERWORLD;
        };
        Minecraft minecraft = boot(gameDirectory, key);
        if (time >= 0) minecraft.level.setDayTime(time);
        for (int tick = 0; tick < ticks; tick++) {
            for (int[] press : presses) {
                if (press[1] == tick) minecraft.keyboardHandler.press(press[0]);
            }
            minecraft.tick();
            minecraft.runFrame(0.5F);
        }
        List<RenderPass> passes = RenderSystem.getDevice().passes();
        System.out.println("[Host] " + ticks + " ticks in " + minecraft.level.dimension().location()
            + "; last frame's passes: " + passes.stream().map(RenderPass::label).collect(Collectors.joining(", ")));
        System.out.println("[Host] screen: " + (minecraft.gui.screen() == null ? "none" : minecraft.gui.screen().getClass().getName())
            + "; overlay message: " + (minecraft.gui.overlayMessage() == null ? "none" : minecraft.gui.overlayMessage().getString()));
        if (screenshot != null) {
            Path file = Path.of(screenshot).toAbsolutePath();
            Files.createDirectories(file.getParent());
            minecraft.gui.screenshot(file);
            System.out.println("[Host] GUI saved to " + file);
        }
        minecraft.options.save();
        System.exit(0);
    }
}
