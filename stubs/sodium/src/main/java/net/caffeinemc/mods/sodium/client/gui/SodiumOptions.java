// Stand-in for Sodium: the options, as far as the chunk renderer reads them.
package net.caffeinemc.mods.sodium.client.gui;

public class SodiumOptions {
    private static final SodiumOptions INSTANCE = new SodiumOptions();

    public final PerformanceSettings performance = new PerformanceSettings();

    public static SodiumOptions options() { return INSTANCE; }

    public static class PerformanceSettings {
        /** Leave out the faces of a section that look away from the camera. */
        public boolean useBlockFaceCulling = true;
    }
}
