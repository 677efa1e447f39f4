package com.garvevo.mobilesdk.publisher.compatibility;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * What the device can do, for ad requests and the rich media "supports" list.
 */
public final class DeviceCompatibilities {

    private static final String FLASH_PLAYER_PACKAGE = "com.adobe.flashplayer";

    private DeviceCompatibilities() {
    }

    /**
     * @return the installed Flash player's version name, or null when there is none
     */
    public static String getFlashPlayerVersion(PackageManager packageManager) {
        if (packageManager == null) {
            return null;
        }
        try {
            PackageInfo info = packageManager.getPackageInfo(FLASH_PLAYER_PACKAGE, 0);
            return info == null ? null : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Hardware acceleration came with API level 11 (Honeycomb). */
    public static boolean isHardwareAccelerationSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
