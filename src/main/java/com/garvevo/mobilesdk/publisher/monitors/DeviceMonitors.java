/*
 * Keeps at most one instance of each of six monitors per DeviceMonitors object, made the first
 * time its getter is called and then returned on every later call. Every getter is synchronized on
 * this object, so the null check and the creation happen as one step even when two threads ask at
 * once. Each monitor but the external storage one gets the application context taken in the
 * constructor.
 */
package com.garvevo.mobilesdk.publisher.monitors;

import android.content.Context;

/**
 * Holds the device monitors of one ad view or player. Each monitor is made on first use and works
 * on the application context, so its receivers outlive no activity.
 */
public class DeviceMonitors {

    /**
     * Taken from the given context once, and shared by every monitor made here.
     */
    private final Context context;
    private NetworkMonitor networkMonitor;
    private LocationMonitor locationMonitor;
    private ScreenEventsMonitor screenEventsMonitor;
    private ExternalStorageMonitor externalStorageMonitor;
    private OrientationChangeMonitor orientationChangeMonitor;
    private SensorMonitor sensorMonitor;

    public DeviceMonitors(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only the object is made here; the connectivity receiver is registered when a listener is
     * added to it.
     */
    public synchronized NetworkMonitor getNetworkMonitor() {
        if (networkMonitor == null) {
            networkMonitor = new NetworkMonitor(context);
        }
        return networkMonitor;
    }

    public synchronized LocationMonitor getLocationMonitor() {
        if (locationMonitor == null) {
            locationMonitor = new LocationMonitor(context);
        }
        return locationMonitor;
    }

    public synchronized ScreenEventsMonitor getScreenEventsMonitor() {
        if (screenEventsMonitor == null) {
            screenEventsMonitor = new ScreenEventsMonitor(context);
        }
        return screenEventsMonitor;
    }

    /**
     * This monitor takes no context, because it reads the storage state through Environment.
     */
    public synchronized ExternalStorageMonitor getExternalStorageMonitor() {
        if (externalStorageMonitor == null) {
            externalStorageMonitor = new ExternalStorageMonitor();
        }
        return externalStorageMonitor;
    }

    public synchronized OrientationChangeMonitor getOrientationChangeMonitor() {
        if (orientationChangeMonitor == null) {
            orientationChangeMonitor = new OrientationChangeMonitor(context);
        }
        return orientationChangeMonitor;
    }

    public synchronized SensorMonitor getSensorMonitor() {
        if (sensorMonitor == null) {
            sensorMonitor = new SensorMonitor(context);
        }
        return sensorMonitor;
    }
}
