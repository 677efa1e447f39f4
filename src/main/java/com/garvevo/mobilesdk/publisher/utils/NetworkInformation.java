package com.garvevo.mobilesdk.publisher.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's active network, as ConnectivityManager reports it.
 */
public class NetworkInformation {

    private final ConnectivityManager connectivityManager;

    public NetworkInformation(Context context) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * @return the active network's ConnectivityManager type (e.g. TYPE_WIFI, TYPE_MOBILE), or -1
     *         when there is none
     */
    public int getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    private NetworkInfo getActiveNetworkInfo() {
        if (connectivityManager == null) {
            return null;
        }
        try {
            return connectivityManager.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }
}
