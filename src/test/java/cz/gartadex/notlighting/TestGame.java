package cz.gartadex.notlighting;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.RenderPass;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.DemoWorld;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * The stand-in game, started once per test JVM the way its own start does it, with the mod's
 * mixins applied by the loader's agent.
 */
public final class TestGame {

    private static Minecraft minecraft;
    private static String bootLog;

    private TestGame() {
    }

    public static synchronized Minecraft start() {
        if (minecraft == null) {
            Path dir = FabricLoader.getInstance().getGameDir();
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(dir)).forEach(p -> p.toFile().delete());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            PrintStream err = System.err;
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            System.setErr(new PrintStream(log, true));
            try {
                minecraft = Main.boot(dir, Level.OVERWORLD);
            } finally {
                System.setErr(err);
                bootLog = log.toString();
                err.print(bootLog);
            }
        }
        return minecraft;
    }

    /** What the game and the mod logged while the game started. */
    public static String bootLog() {
        start();
        return bootLog;
    }

    /** Default settings, no screen, the dimension's fresh world at noon. */
    public static Minecraft reset(ResourceKey<Level> dimension) {
        Minecraft game = start();
        NotLightingClient.config().resetToDefaults();
        NotLightingClient.config().save();
        game.gui.setScreen(null);
        DemoWorld.enter(game, dimension).setDayTime(6000);
        return game;
    }

    public static Minecraft reset() {
        return reset(Level.OVERWORLD);
    }

    /** Ticks and frames, one frame after each tick. */
    public static void frames(int count) {
        for (int i = 0; i < count; i++) {
            minecraft.tick();
            minecraft.runFrame(0.5F);
        }
    }

    /** The passes of the last frame, in order. */
    public static List<RenderPass> passes() {
        return RenderSystem.getDevice().passes();
    }

    public static List<String> passLabels() {
        return passes().stream().map(RenderPass::label).toList();
    }

    public static RenderPass pass(String label) {
        return passes().stream().filter(p -> p.label().equals(label)).findFirst()
            .orElseThrow(() -> new AssertionError("no pass " + label + " in " + passLabels()));
    }
}
