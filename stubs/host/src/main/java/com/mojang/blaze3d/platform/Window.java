// Stand-in for Minecraft: the game window's size and GUI scale (no real window is opened).
package com.mojang.blaze3d.platform;

public class Window {
    private int width;
    private int height;
    private final int guiScale = 2;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getGuiScaledWidth() {
        return (width + guiScale - 1) / guiScale;
    }

    public int getGuiScaledHeight() {
        return (height + guiScale - 1) / guiScale;
    }
}
