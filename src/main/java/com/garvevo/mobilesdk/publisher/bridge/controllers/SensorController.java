/*
 * Turns tilt, shake and heading events from a physical events tracker into JavaScript for the ad.
 * Each start method registers this controller with the tracker for one kind of event, each stop
 * method ends that kind, and stopAllListeners ends them all through the tracker. Shake fires a
 * fixed event script, tilt sends the three axis values through a builder, and heading is converted
 * from radians to whole degrees before it is sent.
 */
package com.garvevo.mobilesdk.publisher.bridge.controllers;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.bridge.JSBridgeInjectionBuilder;
import com.garvevo.mobilesdk.publisher.bridge.js.JavaScriptLibrary;
import com.garvevo.mobilesdk.publisher.bridge.listeners.PhysicalEventsTracker;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.view.internal.RichMediaViewCallback;

public class SensorController extends Controller implements PhysicalEventsTracker.OnHeadingChangedListener,
        PhysicalEventsTracker.OnShakeChangedListener, PhysicalEventsTracker.OnTiltChangedListener
{
    private final static SDKLogger LOGGER = SDKLogger.getInstance(SensorController.class);
    final int INTERVAL = 1000;
    /**
     * Latest tilt values, overwritten on every onTilt call.
     */
    private float mLastX = 0;
    private float mLastY = 0;
    private float mLastZ = 0;
    private PhysicalEventsTracker eventsTracker;
    private RichMediaViewCallback richMediaViewCallback;

    public SensorController(RichMediaViewCallback richMediaViewCallback, Context context,
            DeviceMonitors deviceMonitors)
    {
        super(context);
        // The tracker is built once per controller on the shared sensor monitor and is the only
        // thing the start and stop methods talk to.
        eventsTracker = new PhysicalEventsTracker(context, deviceMonitors.getSensorMonitor());
        this.richMediaViewCallback = richMediaViewCallback;
    }

    public void startTiltListener()
    {
        eventsTracker.startTrackingTilt(this);
    }

    public void startShakeListener()
    {
        eventsTracker.startTrackingShake(this);
    }

    public void stopTiltListener()
    {
        eventsTracker.stopTrackingTilt();
    }

    public void stopShakeListener()
    {
        eventsTracker.stopTrackingShake();
    }

    public void startHeadingListener()
    {
        eventsTracker.startTrackingHeading(this);
    }

    public void stopHeadingListener()
    {
        eventsTracker.stopTrackingHeading();
    }

    @Override
    public void onShake()
    {
        final String javascript = JavaScriptLibrary.getFireShakeEventJS();
        LOGGER.d("onShake: " + javascript);
        richMediaViewCallback.injectJavaScript(javascript);
    }

    @Override
    public void onTilt(float x, float y, float z)
    {
        mLastX = x;
        mLastY = y;
        mLastZ = z;

        // Each tilt event gets its own builder, so a script carries only that event's x, y and z.
        final JSBridgeInjectionBuilder jsBridgeInjectionBuilder = jsBridgeInjectionBuilderFactory.createJsBridgeInjectionBuilder();
        final String javascript = jsBridgeInjectionBuilder.appendTilt(x, y, z).buildInjectionString();

        richMediaViewCallback.injectJavaScript(javascript);
    }

    @Override
    public void onHeadingChange(float heading)
    {
        // The cast truncates toward zero. Example: 1.0 rad gives 57.3, sent as 57; -0.5 rad gives
        // -28.6, truncated to -28 and shifted to 331.
        int compassDegree;

        // Heading in radians to degrees
        compassDegree = (int) (heading * (180 / Math.PI));

        // Shift negative headings into the positive range
        if (compassDegree < 0)
        {
            compassDegree = 359 + compassDegree;
        }

        final JSBridgeInjectionBuilder jsBridgeInjectionBuilder = jsBridgeInjectionBuilderFactory.createJsBridgeInjectionBuilder();
        final String javascript = jsBridgeInjectionBuilder.appendHeading(compassDegree).buildInjectionString();

        richMediaViewCallback.injectJavaScript(javascript);
    }

    public void stopAllListeners()
    {
        // One call to the tracker ends tilt, shake and heading tracking together.
        eventsTracker.stopAllListeners();
    }
}
