// Stand-in for Sodium: the camera position chunks are prepared and drawn for.
package net.caffeinemc.mods.sodium.client.render.viewport;

public record CameraTransform(double x, double y, double z) {
    public int sectionX() {
        return (int) Math.floor(x) >> 4;
    }

    public int sectionY() {
        return (int) Math.floor(y) >> 4;
    }

    public int sectionZ() {
        return (int) Math.floor(z) >> 4;
    }
}
