/*
 * Converts accelerometer and magnetic-field readings into tilt, shake and heading callbacks. Each
 * start method stores the caller's listener in a field and registers a dedicated
 * SensorEventListener with the SensorMonitor. Each stop method clears that field and removes the
 * matching listener. The sensor callbacks copy the field into a local and do nothing while it is
 * null, so a reading that arrives after a stop is dropped. The shake and heading listeners keep
 * readings across callbacks so they can compare or combine them.
 */
package com.garvevo.mobilesdk.publisher.bridge.listeners;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.monitors.SensorMonitor;

/**
 * Turns sensor readings into the tilt, shake and heading events an ORMMA page listens for. Each
 * kind has its own sensor listener, so stopping one leaves the others running.
 */
public class PhysicalEventsTracker {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(PhysicalEventsTracker.class);

    /** Change of acceleration between two readings, in m/s2, that counts as a shake. */
    private static final float SHAKE_THRESHOLD = 12f;
    /** At most one shake event per this many milliseconds. */
    private static final long SHAKE_INTERVAL_MS = 1000;

    public interface OnTiltChangedListener {
        void onTilt(float x, float y, float z);
    }

    public interface OnShakeChangedListener {
        void onShake();
    }

    public interface OnHeadingChangedListener {
        /**
         * @param heading the azimuth in radians, -PI to PI
         */
        void onHeadingChange(float heading);
    }

    private final SensorMonitor sensorMonitor;

    /**
     * These stay null while a kind is not tracked; the start methods set them and the stop methods
     * clear them.
     */
    private OnTiltChangedListener tiltListener;
    private OnShakeChangedListener shakeListener;
    private OnHeadingChangedListener headingListener;

    public PhysicalEventsTracker(Context context, SensorMonitor sensorMonitor) {
        this.sensorMonitor = sensorMonitor;
    }

    private final SensorEventListener tiltSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Read once into a local so a concurrent stop cannot null it between the check and the
            // call.
            OnTiltChangedListener listener = tiltListener;
            if (listener != null) {
                listener.onTilt(event.values[0], event.values[1], event.values[2]);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private final SensorEventListener shakeSensorListener = new SensorEventListener() {
        // This state survives a stop and restart because the listener is a final field; lastShake
        // starts at 0, so the first qualifying change is not held back by the interval.
        private float[] last;
        private long lastShake;

        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] v = event.values;
            if (last != null) {
                // Sum of the absolute per-axis changes: readings (0, 0, 9.8) then (8, 5, 9.8) give
                // 13, above the threshold of 12, so a shake fires if more than 1000 ms have passed
                // since the last one.
                float change = Math.abs(v[0] - last[0]) + Math.abs(v[1] - last[1]) + Math.abs(v[2] - last[2]);
                long now = System.currentTimeMillis();
                OnShakeChangedListener listener = shakeListener;
                if (change > SHAKE_THRESHOLD && now - lastShake > SHAKE_INTERVAL_MS && listener != null) {
                    lastShake = now;
                    listener.onShake();
                }
            }
            // Updated on every reading, shake or not, so each change compares consecutive samples.
            last = new float[] { v[0], v[1], v[2] };
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private final SensorEventListener headingSensorListener = new SensorEventListener() {
        private float[] gravity;
        private float[] geomagnetic;

        @Override
        public void onSensorChanged(SensorEvent event) {
            // One listener serves both sensors; any event not from the magnetic sensor is taken as
            // the gravity reading.
            if (event.sensor != null && event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                geomagnetic = event.values.clone();
            } else {
                gravity = event.values.clone();
            }
            OnHeadingChangedListener listener = headingListener;
            // A heading needs one reading of each kind; until both have arrived, nothing is
            // reported.
            if (gravity == null || geomagnetic == null || listener == null) {
                return;
            }
            float[] rotation = new float[9];
            // getRotationMatrix returns false when it cannot compute a matrix, and then no heading
            // is sent.
            if (SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
                float[] orientation = new float[3];
                SensorManager.getOrientation(rotation, orientation);
                // Index 0 of getOrientation's result is the azimuth in radians.
                listener.onHeadingChange(orientation[0]);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public void startTrackingTilt(OnTiltChangedListener listener) {
        tiltListener = listener;
        register(tiltSensorListener, Sensor.TYPE_ACCELEROMETER);
    }

    public void stopTrackingTilt() {
        tiltListener = null;
        sensorMonitor.removeListener(tiltSensorListener);
    }

    public void startTrackingShake(OnShakeChangedListener listener) {
        shakeListener = listener;
        register(shakeSensorListener, Sensor.TYPE_ACCELEROMETER);
    }

    public void stopTrackingShake() {
        shakeListener = null;
        sensorMonitor.removeListener(shakeSensorListener);
    }

    public void startTrackingHeading(OnHeadingChangedListener listener) {
        headingListener = listener;
        // The same listener is registered for two sensor types so that it receives both kinds of
        // reading.
        register(headingSensorListener, Sensor.TYPE_ACCELEROMETER);
        register(headingSensorListener, Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void stopTrackingHeading() {
        headingListener = null;
        sensorMonitor.removeListener(headingSensorListener);
    }

    public void stopAllListeners() {
        stopTrackingTilt();
        stopTrackingShake();
        stopTrackingHeading();
    }

    private void register(SensorEventListener listener, int sensorType) {
        // A false return is only logged; the listener field set by the caller stays set.
        if (!sensorMonitor.registerListener(listener, sensorType, SensorManager.SENSOR_DELAY_NORMAL)) {
            LOGGER.w("No sensor of type " + sensorType + " on this device.");
        }
    }
}
