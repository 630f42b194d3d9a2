// Stand-in for Minecraft: the game options and key bindings, stored in options.txt.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Knows only five key bindings and three display options; Minecraft's Options holds many more.
 */
public class Options {
    private static final Logger LOGGER = LoggerFactory.getLogger("Options");

    public final KeyMapping keyUp = new KeyMapping("key.forward", InputConstants.Type.KEYBOARD, 87, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyDown = new KeyMapping("key.back", InputConstants.Type.KEYBOARD, 83, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.Type.KEYBOARD, 32, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.Type.KEYBOARD, 69, KeyMapping.Category.INVENTORY);
    public final KeyMapping keyChat = new KeyMapping("key.chat", InputConstants.Type.KEYBOARD, 84, KeyMapping.Category.MULTIPLAYER);
    public final KeyMapping[] keyMappings;

    private final OptionInstance<CloudStatus> cloudStatus = new OptionInstance<>("options.renderClouds", CloudStatus.FANCY);
    private final OptionInstance<Integer> cloudRange = new OptionInstance<>("options.renderCloudsDistance", 64);
    private final OptionInstance<Double> chunkSectionFadeInTime = new OptionInstance<>("options.chunkFade", 0.75);
    private final Path optionsFile;

    /**
     * Does not read the file; Minecraft's Options loads options.txt in its constructor, so here
     * load must be called before saved values apply.
     */
    public Options(Minecraft minecraft, Path gameDirectory) {
        this.keyMappings = new KeyMapping[] {keyUp, keyDown, keyJump, keyInventory, keyChat};
        this.optionsFile = gameDirectory.resolve("options.txt");
    }

    public OptionInstance<CloudStatus> cloudStatus() { return cloudStatus; }
    public OptionInstance<Integer> cloudRange() { return cloudRange; }
    public OptionInstance<Double> chunkSectionFadeInTime() { return chunkSectionFadeInTime; }

    /** Reads options.txt (a missing file keeps the defaults; bad or unknown lines are skipped). */
    public void load() {
        if (Files.isRegularFile(optionsFile)) {
            try {
                for (String line : Files.readAllLines(optionsFile, StandardCharsets.UTF_8)) {
                    int colon = line.indexOf(':');
                    if (colon > 0) apply(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            } catch (IOException e) {
                LOGGER.error("Failed to load options from {}", optionsFile, e);
            }
        }
        KeyMapping.resetMapping();
    }

    private void apply(String key, String value) {
        try {
            switch (key) {
                case "cloudStatus" -> cloudStatus.set(CloudStatus.valueOf(value.toUpperCase(Locale.ROOT)));
                case "cloudRange" -> cloudRange.set(Integer.parseInt(value));
                case "chunkSectionFadeInTime" -> chunkSectionFadeInTime.set(Double.parseDouble(value));
                default -> {
                    if (!key.startsWith("key_")) return;
                    String name = key.substring(4);
                    for (KeyMapping mapping : keyMappings) {
                        if (mapping.getName().equals(name)) mapping.setKey(InputConstants.getKey(value));
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            LOGGER.warn("Skipping bad option {}:{}", key, value);
        }
    }

    public void save() {
        List<String> lines = new ArrayList<>();
        lines.add("cloudStatus:" + cloudStatus.get().name().toLowerCase(Locale.ROOT));
        lines.add("cloudRange:" + cloudRange.get());
        lines.add("chunkSectionFadeInTime:" + chunkSectionFadeInTime.get());
        for (KeyMapping mapping : keyMappings) lines.add("key_" + mapping.getName() + ":" + mapping.saveString());
        try {
            Files.createDirectories(optionsFile.toAbsolutePath().getParent());
            Files.write(optionsFile, lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.error("Failed to save options to {}", optionsFile, e);
        }
    }
}
