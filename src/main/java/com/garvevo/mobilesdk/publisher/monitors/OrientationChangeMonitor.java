/*
 * Registers one receiver for configuration changes when the first listener is added, and
 * unregisters it when the last is removed. Each broadcast reads the display rotation again, and
 * the listeners are told only when it differs from lastOrientation. A turn made while no listener
 * is registered is never reported, because registering again takes the current rotation as the new
 * baseline.
 */
package com.garvevo.mobilesdk.publisher.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the display turns. It follows the configuration broadcast while any
 * listener is registered.
 */
public class OrientationChangeMonitor {

    /**
     * Told on the main thread, with the orientation in the degrees the page reads:
     * DisplayController.getOrientation's, where ROTATION_90 is 270 and ROTATION_270 is 90.
     */
    public interface OrientationChangedListener {
        void onOrientationChanged(int orientation);
    }

    private final Context context;
    private final List<OrientationChangedListener> listeners = new CopyOnWriteArrayList<OrientationChangedListener>();
    private boolean receiverRegistered = false;
    /**
     * This is the last rotation reported, in the listener's degrees. It is written by
     * registerListener and by the receiver.
     */
    private int lastOrientation;

    private final BroadcastReceiver configurationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // The rotation is read from the display, since the broadcast intent does not carry it.
            int orientation = getOrientation();
            // A configuration change need not be a turn (a locale or keyboard change also sends it).
            if (orientation == lastOrientation) {
                return;
            }
            lastOrientation = orientation;
            for (OrientationChangedListener listener : listeners) {
                listener.onOrientationChanged(orientation);
            }
        }
    };

    public OrientationChangeMonitor(Context context) {
        this.context = context;
    }

    public synchronized void registerListener(OrientationChangedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (!receiverRegistered) {
            // The baseline is taken before registering, so the first broadcast is compared with
            // the rotation at that moment.
            lastOrientation = getOrientation();
            context.registerReceiver(configurationReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
            receiverRegistered = true;
        }
    }

    public synchronized void removeListener(OrientationChangedListener listener) {
        listeners.remove(listener);
        // The receiverRegistered flag keeps unregisterReceiver from running for a receiver that is
        // not registered, which Android rejects with an IllegalArgumentException.
        if (listeners.isEmpty() && receiverRegistered) {
            context.unregisterReceiver(configurationReceiver);
            receiverRegistered = false;
        }
    }

    private int getOrientation() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 270;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 90;
            default:
                // A rotation outside the four Surface constants gives -1, and that value is
                // reported like any other change.
                return -1;
        }
    }
}
