package com.garvevo.mobilesdk.publisher.threading;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler (on the main looper, as its users create it) that runs a Runnable at once when called
 * on its looper's thread and posts it otherwise.
 */
public class RunOnMainThreadHandler extends Handler {

    public RunOnMainThreadHandler(Looper looper) {
        super(looper);
    }

    /**
     * @return true when the Runnable was posted to the looper's thread, false when it already ran
     *         inline
     */
    public boolean runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == getLooper()) {
            runnable.run();
            return false;
        }
        post(runnable);
        return true;
    }
}
