package com.garvevo.mobilesdk.publisher.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether the device is connected, and of which kind its network is. It follows the
 * connectivity broadcast while any listener is registered, and tells the listeners when the
 * connection comes or goes or changes its kind.
 */
public class NetworkMonitor {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(NetworkMonitor.class);

    /**
     * Told on the main thread.
     */
    public interface NetworkMonitorListener {
        void onNetworkStateChanged(boolean isNetworkAvailable);
    }

    private final Context context;
    private final List<NetworkMonitorListener> listeners = new CopyOnWriteArrayList<NetworkMonitorListener>();
    private boolean receiverRegistered = false;
    private boolean lastConnected;
    private String lastNetworkType;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            onConnectivityChanged();
        }
    };

    public NetworkMonitor(Context context) {
        this.context = context;
    }

    public boolean isDeviceConnected() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * @return "wifi" or "cell" when connected over either, "offline" when there is no connection,
     *         and "unknown" when the state cannot be read, is in between, or the connected network
     *         is of another kind.
     */
    public String getNetworkType() {
        ConnectivityManager manager = getConnectivityManager();
        if (manager == null) {
            return "unknown";
        }
        NetworkInfo networkInfo;
        try {
            networkInfo = manager.getActiveNetworkInfo();
        } catch (SecurityException e) {
            LOGGER.w("No permission to read the network state.");
            return "unknown";
        }
        if (networkInfo == null || networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
            return "offline";
        }
        if (!networkInfo.isConnected()) {
            return "unknown";
        }
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                return "cell";
            default:
                return "unknown";
        }
    }

    public synchronized void registerNetworkMonitorListener(NetworkMonitorListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (!receiverRegistered) {
            lastConnected = isDeviceConnected();
            lastNetworkType = getNetworkType();
            context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            receiverRegistered = true;
        }
    }

    public synchronized void removeNetworkMonitorListener(NetworkMonitorListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && receiverRegistered) {
            context.unregisterReceiver(connectivityReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * The broadcast may repeat the state already known (it is sticky on older systems), so the
     * listeners are told only of a real change.
     */
    private void onConnectivityChanged() {
        boolean connected;
        synchronized (this) {
            connected = isDeviceConnected();
            String networkType = getNetworkType();
            if (connected == lastConnected && networkType.equals(lastNetworkType)) {
                return;
            }
            lastConnected = connected;
            lastNetworkType = networkType;
        }
        LOGGER.d("Network state changed, connected: " + connected);
        for (NetworkMonitorListener listener : listeners) {
            listener.onNetworkStateChanged(connected);
        }
    }

    private NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = getConnectivityManager();
        try {
            return manager == null ? null : manager.getActiveNetworkInfo();
        } catch (SecurityException e) {
            LOGGER.w("No permission to read the network state.");
            return null;
        }
    }

    private ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
