package com.garvevo.mobilesdk.publisher.vast.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Determines the cache details of the current application environment.
 *
 * Cache details include the application's package name, the application's
 * external files folder and the path to the external storage.
 */
public class CacheEnvironment {

    private final String appPackageName;
    private final String appExternalFilesFolderPath;
    private final String envExternalStoragePath;

    /**
     * Values are read once at construction. getExternalFilesDir returns null when shared storage
     * is unavailable, so the app folder path may be null. The storage path is the device-wide root
     * rather than an app-specific folder.
     */
    public CacheEnvironment(Context context) {
        this.appPackageName = context.getPackageName();
        File externalFilesDir = context.getExternalFilesDir(null);
        this.appExternalFilesFolderPath = externalFilesDir != null ? externalFilesDir.getAbsolutePath() : null;
        this.envExternalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getAppExternalFilesFolderPath() {
        return appExternalFilesFolderPath;
    }

    public String getEnvExternalStoragePath() {
        return envExternalStoragePath;
    }
}
