// Stand-in for Minecraft: a player.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;

public class Player extends Entity {
    private boolean sleeping;
    private boolean spectator;

    /**
     * Eye height comes out at 1.53 here; a standing player in the game uses 1.62.
     */
    public Player() {
        super("player", 0.6F, 1.8F);
    }

    public boolean isSleeping() {
        return sleeping;
    }

    public boolean isSpectator() {
        return spectator;
    }
}
