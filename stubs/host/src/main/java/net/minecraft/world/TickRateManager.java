// Stand-in for Minecraft: whether the game's ticking is frozen.
package net.minecraft.world;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class TickRateManager {
    private boolean frozen;

    public boolean isFrozen() {
        return frozen;
    }

    /** Players keep moving while the rest of the world is frozen. */
    public boolean isEntityFrozen(Entity entity) {
        return frozen && !(entity instanceof Player);
    }
}
