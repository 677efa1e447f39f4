/*
 * Relays location monitor events to the ad as JavaScript. An anonymous listener is registered on
 * and removed from the shared monitor by the start and stop methods. It forwards each received
 * location to success, each failure to fail and each provider switch to providerUpdate. success
 * injects a script carrying the location, fail injects an error event for getLocation, and
 * providerUpdate keeps the last known GPS and network flags so it can fire that error when a
 * change leaves both providers off.
 */
package com.garvevo.mobilesdk.publisher.bridge.controllers;

import android.content.Context;
import android.location.Location;

import com.garvevo.mobilesdk.publisher.bridge.JSBridgeInjectionBuilder;
import com.garvevo.mobilesdk.publisher.bridge.js.JavaScriptLibrary;
import com.garvevo.mobilesdk.publisher.location.LocationProviderType;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.monitors.LocationMonitor;
import com.garvevo.mobilesdk.publisher.view.internal.RichMediaViewCallback;

public class LocationController extends Controller
{
    private static final SDKLogger log = SDKLogger.getInstance(LocationController.class);
    private boolean allowLocationServices = false;
    private RichMediaViewCallback richMediaViewCallback;
    private LocationMonitor.LocationMonitorListener listener = new LocationMonitor.LocationMonitorListener()
    {

        @Override
        public void onProviderStateChanged(LocationProviderType provider, boolean isEnabled)
        {
            providerUpdate(provider, isEnabled);
        }

        @Override
        public void onLocationReceived(Location location)
        {
            success(location);
        }

        @Override
        public void onLocationFailed()
        {
            fail();
        }
    };
    /**
     * Both flags start false, so a first report of a disabled provider counts as no change and
     * fires no error.
     */
    private boolean gpsEnabled = false;
    private boolean networkEnabled = false;
    private LocationMonitor locationMonitor;

    public LocationController(RichMediaViewCallback richMediaViewCallback, Context context, DeviceMonitors deviceMonitors)
    {
        super(context);
        this.richMediaViewCallback = richMediaViewCallback;
        // The monitor comes from the shared device monitors, so this controller only adds and
        // removes its own listener on it.
        this.locationMonitor = deviceMonitors.getLocationMonitor();
    }

    public void startLocationListener()
    {
        locationMonitor.registerListener(listener);
    }

    public void stopLocationListener()
    {
        locationMonitor.removeListener(listener);
    }

    public void success(Location loc)
    {
        final JSBridgeInjectionBuilder jsBridgeInjectionBuilder = jsBridgeInjectionBuilderFactory.createJsBridgeInjectionBuilder();
        final String javascriptCode = jsBridgeInjectionBuilder.appendLocation(loc)
                .buildInjectionString();
        richMediaViewCallback.injectJavaScript(javascriptCode);
    }

    public void fail()
    {
        log.w("Location can't be determined");
        richMediaViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Location cannot be identified",
                                                                                     "getLocation"));
    }

    public void providerUpdate(LocationProviderType locationProvider, boolean isEnabled)
    {
        boolean providerStateChanged = false;

        switch (locationProvider)
        {
            case GPS:

                if (gpsEnabled != isEnabled)
                {
                    providerStateChanged = true;
                }
                gpsEnabled = isEnabled;

                break;
            case NETWORK:

                if (networkEnabled != isEnabled)
                {
                    providerStateChanged = true;
                }
                networkEnabled = isEnabled;

                break;
        }

        // Example: with GPS on and network off, a GPS-off report marks a change and leaves both
        // flags false, so fail runs; a repeated GPS-off report changes nothing and stays silent. A
        // provider type matching neither case leaves both flags as they were.
        if (providerStateChanged && !networkEnabled && !gpsEnabled)
        {
            fail();
        }
    }

    /**
     * The single location listener is all this controller registers, so removing it releases
     * everything.
     */
    public void stopAllListeners()
    {
        stopLocationListener();
    }
}
