/*
 * Counts down a fixed number of one-second ticks on its own single-thread scheduler, calling
 * onTick with the ticks left and then onFinish once none remain. The tick task, start and stop
 * share the elapsed count and a stop flag under the timer's own lock, so both callbacks run while
 * that lock is held.
 */
package com.rensatro.took;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class CountdownTimer {

    private final long durationTicks;
    private long elapsedTicks;

    private ScheduledExecutorService scheduler;

    /**
     * Despite its name, true means stopped: scheduled ticks then do nothing. start clears it and
     * stop sets it.
     */
    private boolean running = false;

    public CountdownTimer(long elapsedTicks, long durationTicks) {
        this.elapsedTicks = elapsedTicks;
        this.durationTicks = durationTicks;
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    private Runnable tickTask = new Runnable() {
        public void run() {
            synchronized (CountdownTimer.this) {
                if (!running) {
                    // Example: elapsed 2 and duration 5 give onTick(3), onTick(2) and onTick(1) a
                    // second apart, then onFinish one second after the last tick.
                    long remainingTicks = durationTicks - elapsedTicks;
                    if (remainingTicks <= 0) {
                        onFinish();
                        stop();
                    } else {
                        onTick(remainingTicks);
                        elapsedTicks++;
                    }
                }
            }
        }
    };

    public abstract void onTick(long remainingTicks);

    public abstract void onFinish();

    public final synchronized CountdownTimer start() {
        running = false;
        // Zero, negative or already used-up durations call onFinish at once on the caller's thread
        // and schedule no ticks.
        if (durationTicks <= 0 || durationTicks <= elapsedTicks) {
            onFinish();
        } else {
            scheduler.scheduleAtFixedRate(tickTask, 0, 1, TimeUnit.SECONDS);
        }
        return this;
    }

    public final synchronized void stop() {
        running = true;
        scheduler.shutdownNow();
    }

}
