package com.garvevo.mobilesdk.publisher.vast.player;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class allows you to call a "tick" method at a specified
 * time interval.
 */
public class Ticker {

    public interface TickerListener {
        void tick();
    }

    private TickerListener listener;
    private Timer progressTimer;
    private AtomicBoolean isStarted = new AtomicBoolean(false);
    private int timeInterval;

    /**
     * Constructor.
     *
     * @param timeInterval Interval after which the time is supposed to tick.
     */
    public Ticker(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    /**
     * Start the ticker. Note: This method does nothing if a TickerListener isn't supplied or
     * the ticker is currently active.
     *
     * @param listener Listener that will be used to notify.
     */
    public synchronized void start(TickerListener listener) {
        if (listener == null || isStarted.get()) {
            return;
        }

        this.listener = listener;
        isStarted.set(true);

        // A new Timer on every start lets the ticker be started again after stop, since a
        // cancelled Timer cannot take new tasks.
        progressTimer = new Timer("Ticker-Timer");
        progressTimer.scheduleAtFixedRate(new HeartTask(), 0, timeInterval);
    }

    /**
     * Stop the ticker. The listener is cleared and, if the ticker was active, its timer
     * is cancelled.
     */
    public synchronized void stop() {
        // The listener is cleared even when not started, so any tick already under way sees null
        // and skips.
        listener = null;

        if (!isStarted.get()) {
            return;
        }
        isStarted.set(false);

        progressTimer.cancel();
        progressTimer.purge();
    }

    private class HeartTask extends TimerTask {

        public HeartTask() {
        }

        @Override
        public void run() {
            // Both are checked because a run can still be in progress while stop clears the
            // listener and flag.
            TickerListener current = listener;
            if (current == null || !isStarted.get()) {
                return;
            }

            current.tick();
        }
    }
}
