// Stand-in for Minecraft: how far the frame is between two ticks.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    /** The game's clock: frames carry a partial tick, frozen entities stay at 1. */
    class Timer implements DeltaTracker {
        private float partialTick;

        public void setPartialTick(float partialTick) {
            this.partialTick = partialTick;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return runsNormally ? partialTick : 1.0F;
        }
    }
}
