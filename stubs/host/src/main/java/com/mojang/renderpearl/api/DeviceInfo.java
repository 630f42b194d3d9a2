// Stand-in for Minecraft's GPU device description: names and limits of the in-memory device.
package com.mojang.renderpearl.api;

public record DeviceInfo(String backendName, String name, boolean isZZeroToOne, DeviceLimits limits) {

    public record DeviceLimits(int maxTextureSize) {}
}
