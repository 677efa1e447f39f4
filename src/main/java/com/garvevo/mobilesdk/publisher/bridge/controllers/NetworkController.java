/*
 * Reports the network type to the ad and keeps it updated on connectivity changes. The constructor
 * checks once whether the app holds the network state permission and caches the answer. Without
 * it, getNetwork fires an error event and returns null, and the start and stop methods leave the
 * monitor alone. With it, each change from the monitor makes onConnectionChanged read the current
 * type and inject it through a builder script.
 */
package com.garvevo.mobilesdk.publisher.bridge.controllers;

import android.content.Context;
import android.content.pm.PackageManager;

import com.garvevo.mobilesdk.publisher.bridge.JSBridgeInjectionBuilder;
import com.garvevo.mobilesdk.publisher.bridge.js.JavaScriptLibrary;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.monitors.NetworkMonitor;
import com.garvevo.mobilesdk.publisher.view.internal.RichMediaViewCallback;

public class NetworkController extends Controller
{
    private static final SDKLogger log = SDKLogger.getInstance(NetworkController.class);
    private NetworkMonitor.NetworkMonitorListener listener = new NetworkMonitor.NetworkMonitorListener()
    {

        @Override
        public void onNetworkStateChanged(boolean isNetworkAvailable)
        {
            // The availability flag is not used; the current type is read again instead.
            onConnectionChanged();
        }
    };
    private DeviceMonitors monitors;
    /**
     * Read once at construction, so a permission granted later is not seen by this instance.
     */
    private boolean hasPermission;
    private RichMediaViewCallback richMediaViewCallback;

    public NetworkController(RichMediaViewCallback richMediaViewCallback, Context context, DeviceMonitors monitors)
    {
        super(context);
        this.monitors = monitors;
        this.hasPermission = hasPermission(context);
        this.richMediaViewCallback = richMediaViewCallback;
    }

    public void fail()
    {
        log.w("Network can't be determined");
        richMediaViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Network cannot be identified",
                                                                                     "getNetwork"));
    }

    private boolean hasPermission(Context context)
    {
        final String applicationPackage = context.getPackageName();

        final int checkPermission = context.getPackageManager()
                .checkPermission("android.permission.ACCESS_NETWORK_STATE", applicationPackage);
        // True only for PERMISSION_GRANTED; any other result counts as missing.
        return checkPermission == PackageManager.PERMISSION_GRANTED;
    }

    public String getNetwork()
    {
        String networkType = null;
        // On this path the method returns null, and onConnectionChanged passes that null to the
        // builder unchanged.
        if (!hasPermission)
        {
            fail();
        }
        else
        {
            networkType = monitors.getNetworkMonitor().getNetworkType();
            log.d("getNetwork: " + networkType);
        }
        return networkType;
    }

    public void startNetworkListener()
    {
        if (hasPermission)
        {
            monitors.getNetworkMonitor().registerNetworkMonitorListener(listener);
            log.d("MRAIDNetworkController started");
        }
    }

    public void stopNetworkListener()
    {
        // Guarded like the start method, so removal only happens where registration could have.
        if (hasPermission)
        {
            monitors.getNetworkMonitor().removeNetworkMonitorListener(listener);
        }
    }

    public void onConnectionChanged()
    {
        final JSBridgeInjectionBuilder jsBridgeInjectionBuilder = jsBridgeInjectionBuilderFactory.createJsBridgeInjectionBuilder();
        final String javascriptCode = jsBridgeInjectionBuilder.appendNetwork(getNetwork())
                .buildInjectionString();

        richMediaViewCallback.injectJavaScript(javascriptCode);
    }

    public void stopAllListeners()
    {
        stopNetworkListener();
    }
}
