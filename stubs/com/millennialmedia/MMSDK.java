// Stand-in for the Millennial Media SDK's entry point (not served by any registry).
package com.millennialmedia;

import android.app.Activity;
import android.content.Context;

/**
 * Set up once with an Activity before any ad is requested. Holds the app info and the ad server's
 * base URL, a setting with no default: without it every request fails.
 */
public class MMSDK {

    private static Context applicationContext;
    private static AppInfo appInfo;
    private static String adServerBaseUrl;

    public static void initialize(Activity activity) {
        applicationContext = activity.getApplicationContext();
        MMLog.log(android.util.Log.INFO, "SDK initialized");
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static void setAppInfo(AppInfo info) {
        appInfo = info;
    }

    static AppInfo getAppInfo() {
        return appInfo;
    }

    /** The ad server that {@link InlineAd#request} asks, e.g. "http://127.0.0.1:8080/". */
    public static void setAdServerBaseUrl(String baseUrl) {
        adServerBaseUrl = baseUrl;
    }

    static String getAdServerBaseUrl() {
        return adServerBaseUrl;
    }
}
