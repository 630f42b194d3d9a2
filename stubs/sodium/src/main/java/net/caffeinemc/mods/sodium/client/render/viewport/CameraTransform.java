// Stand-in for Sodium: the camera position chunks are prepared and drawn for.
package net.caffeinemc.mods.sodium.client.render.viewport;

public record CameraTransform(double x, double y, double z) {
}
