/*
 * Takes a one-time snapshot, at construction, of whether storage, location, calendar and network
 * access are usable. It combines Context permission checks with PackageManager feature checks and
 * stores each answer in a protected flag that the getters read. The constructor runs the four
 * initializers in a fixed order; storage and calendar availability come from the API-level
 * subclass that PermissionInfoFactory picks. Flags are never recomputed, so a permission granted
 * later needs a new instance.
 */
package com.garvevo.mobilesdk.publisher.compatibility;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * This class provides easy check which specific permission has been granted.
 * Always call inherited concrete implementations returned by {@link com.garvevo.mobilesdk.publisher.compatibility.permissions.PermissionInfoFactory} methods
 * to get actual info object.
 */
public abstract class PermissionInfo {

    protected boolean storagePermissionGranted;
    protected boolean locationPermissionGranted;
    protected boolean calendarPermissionGranted;
    protected boolean networkPermissionGranted;

    /**
     * Subclass overrides run here, before any subclass constructor body or field initializer, so
     * they must not rely on subclass fields.
     */
    public PermissionInfo(Context context) {
        initializeStoragePermission(context);
        initializeLocationPermission(context);
        initializeCalendarPermission(context);
        initializeNetworkPermission(context);
    }

    protected void initializeCalendarPermission(Context context) {
        // Both calendar permissions must be granted; because && short-circuits, calendarAvailable,
        // which may query the provider, runs only when they are.
        calendarPermissionGranted = ((context.checkCallingOrSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) &&
                (context.checkCallingOrSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) &&
                calendarAvailable(context));
    }

    protected void initializeLocationPermission(Context context) {
        //Detect if location is available on platform
        final PackageManager packageManager = context.getPackageManager();
        final boolean gpsLocationAvailable = (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED);
        final boolean networkLocationAvailable = (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED);

        // Either fine or coarse location permission is enough: coarse granted and fine denied
        // still gives true if the device reports FEATURE_LOCATION.
        locationPermissionGranted = (gpsLocationAvailable || networkLocationAvailable) &&
                packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION);
    }

    protected void initializeNetworkPermission(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        final boolean nwPermission = (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED);

        // Requires ACCESS_NETWORK_STATE plus either telephony or Wi-Fi hardware, so a Wi-Fi-only
        // tablet with the permission counts as granted.
        networkPermissionGranted = nwPermission && (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) ||
                packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI));
    }

    public boolean isStoragePermissionGranted() {
        return storagePermissionGranted;
    }

    public boolean isLocationPermissionGranted() {
        return locationPermissionGranted;
    }

    public boolean isCalendarPermissionGranted() {
        return calendarPermissionGranted;
    }

    public boolean isNetworkPermissionGranted() {
        return networkPermissionGranted;
    }

    protected abstract boolean calendarAvailable(Context context);
    protected abstract void initializeStoragePermission(Context context);
}
