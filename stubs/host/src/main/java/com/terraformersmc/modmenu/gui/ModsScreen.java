// Stand-in for Mod Menu: its mod list, with a button opening each mod's config screen over it.
package com.terraformersmc.modmenu.gui;

import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ModsScreen extends Screen {
    public ModsScreen() {
        super(Component.literal("Mods"));
    }

    @Override
    protected void init() {
        int y = 40;
        for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
            this.addRenderableWidget(Button.builder(Component.literal("Configure"), b -> openConfig(api))
                .bounds(this.width / 2 - 75, y, 150, 20).build());
            y += 24;
        }
    }

    /** Opens the mod's config screen with this screen as its parent, as Mod Menu does. */
    public void openConfig(ModMenuApi api) {
        Screen screen = api.getModConfigScreenFactory().create(this);
        if (screen != null) {
            this.minecraft.gui.setScreen(screen);
        }
    }
}
