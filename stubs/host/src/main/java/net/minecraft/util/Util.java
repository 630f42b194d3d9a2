// Stand-in for Minecraft: shared executors and small helpers.
package net.minecraft.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class Util {
    private static final AtomicInteger WORKERS = new AtomicInteger();
    private static final ExecutorService BACKGROUND = Executors.newFixedThreadPool(
        Math.max(1, Runtime.getRuntime().availableProcessors() - 1), task -> {
            Thread thread = new Thread(task, "Worker-Main-" + WORKERS.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });

    private Util() {
    }

    public static ExecutorService backgroundExecutor() {
        return BACKGROUND;
    }

    /** Seconds to whole milliseconds. */
    public static long toMillis(double seconds) {
        return (long) (seconds * 1000.0);
    }
}
