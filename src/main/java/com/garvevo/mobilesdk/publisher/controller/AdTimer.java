package com.garvevo.mobilesdk.publisher.controller;

import android.os.Handler;
import android.os.Looper;

import com.garvevo.mobilesdk.publisher.threading.SafeRunnable;

/**
 * One-shot timer. {@link #run()} schedules the listener on the main looper after the delay;
 * {@link #cancel()} drops a pending call.
 */
public class AdTimer {

    /** Told when the time is up. */
    public interface OnTimeUpListener {
        void onTimeUp();
    }

    private final long delayMillis;
    private final OnTimeUpListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeUp = new SafeRunnable() {
        @Override
        public void safeRun() {
            listener.onTimeUp();
        }
    };

    /**
     * @param delayMillis delay in milliseconds
     * @param listener    told when the delay has passed
     */
    public AdTimer(long delayMillis, OnTimeUpListener listener) {
        this.delayMillis = delayMillis;
        this.listener = listener;
    }

    /** Schedules the listener; a pending call is replaced. */
    public void run() {
        handler.removeCallbacks(timeUp);
        handler.postDelayed(timeUp, delayMillis);
    }

    /** Drops a pending call. */
    public void cancel() {
        handler.removeCallbacks(timeUp);
    }
}
