package com.garvevo.mobilesdk.publisher.utils;

/**
 * The SDK's version, as "x.y.z" for logs and the configuration and as "x_y_z" for ad requests.
 */
public final class SDKVersionProvider {

    private static final String SDK_VERSION = "1.0.0";

    private SDKVersionProvider() {
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static String getSDKVersionWithUnderscores() {
        return SDK_VERSION.replace('.', '_');
    }
}
