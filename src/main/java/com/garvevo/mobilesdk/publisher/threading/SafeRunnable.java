package com.garvevo.mobilesdk.publisher.threading;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;

/**
 * A Runnable whose work goes in {@link #safeRun()}. An exception thrown there is caught and
 * logged, then handed to {@link #onException(Exception)}; it never reaches the thread running it.
 */
public abstract class SafeRunnable implements Runnable {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(SafeRunnable.class);

    public abstract void safeRun();

    @Override
    public final void run() {
        try {
            safeRun();
        } catch (Exception e) {
            LOGGER.e("Exception in a background task.", e);
            onException(e);
        }
    }

    /**
     * Called after an exception from {@link #safeRun()} was logged. Does nothing by default.
     */
    protected void onException(Exception e) {
    }
}
