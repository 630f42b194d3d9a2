// Stand-in for Minecraft: queues key presses and turns them into key mapping clicks each tick.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayDeque;
import java.util.Queue;

public class KeyboardHandler {
    private final Queue<Integer> presses = new ArrayDeque<>();

    public KeyboardHandler(Minecraft minecraft) { }
    public KeyboardHandler() { }

    public synchronized void press(int keyCode) {
        presses.add(keyCode);
    }

    public void tick() {
        while (true) {
            Integer code;
            synchronized (this) {
                code = presses.poll();
            }
            if (code == null) return;
            KeyMapping.click(InputConstants.Type.KEYBOARD.getOrCreate(code));
        }
    }
}
