/*
 * Wraps an Android CountDownTimer with one-second ticks so that a countdown can be paused and
 * resumed. Each tick stores the time left. pause() cancels the timer but keeps that value, and the
 * next start() builds a new timer from it. stop() cancels the timer and clears the stored value,
 * so the next start() begins from the full duration again.
 */
package com.garvevo.mobilesdk.publisher.vast.player.overlay;

import android.os.CountDownTimer;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NonLinearOverlayClock {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(NonLinearOverlayClock.class);

    private long duration;

    private long millisUntilFinished;

    private CountDownTimer countDownTimer;

    private AtomicBoolean isPaused = new AtomicBoolean(false);

    public NonLinearOverlayClock(long duration) {
        this.duration = duration;
    }

    public void start() {
        long time = isPaused.get() ? millisUntilFinished : duration;
        LOGGER.d(isPaused.get() ? "Resuming clock: " + time + "ms remaining." :
                "Starting clock: " + time + "ms duration.");
        countDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                NonLinearOverlayClock.this.millisUntilFinished = millisUntilFinished;
                NonLinearOverlayClock.this.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                NonLinearOverlayClock.this.onFinish();
            }
        };
        // Reset once the new timer has been built from it; later ticks fill it in again.
        millisUntilFinished = 0;
        countDownTimer.start();
    }

    public void stop() {
        countDownTimer.cancel();
        isPaused.set(false);
        millisUntilFinished = 0;
    }

    public void pause() {
        countDownTimer.cancel();
        isPaused.set(true);
    }

    public abstract void onTick(long millisUntilFinished);
    public abstract void onFinish();
}
