package com.garvevo.mobilesdk.publisher.monitors;

import android.os.Environment;

/**
 * Tells whether the external storage can be read and written. The state is read again on every
 * call, so a card mounted or removed in between is seen.
 */
public class ExternalStorageMonitor {

    private boolean mExternalStorageAvailable;
    private boolean mExternalStorageWriteable;

    public boolean ismExternalStorageAvailable() {
        updateExternalStorageState();
        return mExternalStorageAvailable;
    }

    public boolean ismExternalStorageWriteable() {
        updateExternalStorageState();
        return mExternalStorageWriteable;
    }

    private synchronized void updateExternalStorageState() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageAvailable = false;
            mExternalStorageWriteable = false;
        }
    }
}
