/*
 * Lets Mod Menu open this mod's settings screen, passing the parent screen to NotLightingScreen's
 * constructor.
 */
package cz.gartadex.notlighting.compat;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import cz.gartadex.notlighting.screen.NotLightingScreen;

public class ModMenuIntegration implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return NotLightingScreen::new;
    }
}
