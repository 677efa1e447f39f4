package com.garvevo.mobilesdk.publisher.monitors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Gives the device's sensors to the rich media bridge (PhysicalEventsTracker): a listener is
 * registered for one sensor type at a time and removed from all of them at once.
 */
public class SensorMonitor {

    private final SensorManager sensorManager;

    public SensorMonitor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * @param sensorType one of the Sensor.TYPE_ constants
     * @param rate one of the SensorManager.SENSOR_DELAY_ constants
     * @return false when the device has no such sensor, so the listener will hear nothing
     */
    public boolean registerListener(SensorEventListener listener, int sensorType, int rate) {
        if (sensorManager == null) {
            return false;
        }
        Sensor sensor = sensorManager.getDefaultSensor(sensorType);
        return sensor != null && sensorManager.registerListener(listener, sensor, rate);
    }

    public void removeListener(SensorEventListener listener) {
        if (sensorManager != null) {
            sensorManager.unregisterListener(listener);
        }
    }
}
