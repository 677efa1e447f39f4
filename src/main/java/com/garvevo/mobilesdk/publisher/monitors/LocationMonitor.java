/*
 * Tracks location by requesting updates from the chosen providers on the main looper. Each fix is
 * stored in lastLocation and then passed to every listener. registerListener adds the listener,
 * starts the monitor and replays what is known at once. startMonitor and stopMonitor share the
 * monitoring flag, and removing a listener leaves the updates running.
 */
package com.garvevo.mobilesdk.publisher.monitors;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.garvevo.mobilesdk.publisher.BaseConfiguration;
import com.garvevo.mobilesdk.publisher.LocationFilter;
import com.garvevo.mobilesdk.publisher.LocationReportingMode;
import com.garvevo.mobilesdk.publisher.location.LocationProviderType;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the device's location for the ad requests and the rich media page. It runs only while the
 * location reporting mode is not DISABLED, and asks for updates as BaseConfiguration's
 * LocationFilter says (its criteria choose the one provider; without a filter the GPS and network
 * providers are both used).
 */
public class LocationMonitor {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(LocationMonitor.class);

    /**
     * These are used when BaseConfiguration has no LocationFilter: an update at most every 60000
     * ms and only after 100 m of movement.
     */
    private static final long DEFAULT_MIN_TIME = 60000;
    private static final float DEFAULT_MIN_DISTANCE = 100;

    /**
     * Told on the main thread.
     */
    public interface LocationMonitorListener {
        /**
         * Only the GPS and network providers are reported; providerStateChanged drops the others.
         */
        void onProviderStateChanged(LocationProviderType provider, boolean isEnabled);

        void onLocationReceived(Location location);

        /**
         * Called only from registerListener, when startMonitor left no provider running.
         */
        void onLocationFailed();
    }

    private final Context context;
    private final LocationManager locationManager;
    /**
     * A copy-on-write list lets the main-thread callbacks iterate over it while other threads add
     * or remove listeners.
     */
    private final List<LocationMonitorListener> listeners = new CopyOnWriteArrayList<LocationMonitorListener>();
    private boolean monitoring = false;
    private Location lastLocation;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The fix is stored before the listeners are told, so a listener calling
            // getLastKnownLocation in its callback sees it. Unlike the seed in startMonitor, a
            // live fix replaces the stored one whatever its time.
            lastLocation = location;
            for (LocationMonitorListener listener : listeners) {
                listener.onLocationReceived(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            providerStateChanged(provider, true);
        }

        @Override
        public void onProviderDisabled(String provider) {
            providerStateChanged(provider, false);
        }
    };

    public LocationMonitor(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Starts the location updates, unless they run already or the reporting mode is DISABLED.
     */
    public synchronized void startMonitor() {
        if (monitoring) {
            return;
        }
        // The reporting mode is checked only here, at start; locationManager is null when the
        // system gives no location service.
        if (BaseConfiguration.getLocationReportingMode() == LocationReportingMode.DISABLED || locationManager == null) {
            return;
        }
        LocationFilter filter = BaseConfiguration.getLocationFilter();
        long minTime = filter == null ? DEFAULT_MIN_TIME : filter.getMinTime();
        float minDistance = filter == null ? DEFAULT_MIN_DISTANCE : filter.getMinDistance();
        for (String provider : getProviders(filter)) {
            try {
                locationManager.requestLocationUpdates(provider, minTime, minDistance, locationListener, Looper.getMainLooper());
                // Set for each provider that accepts the request, so GPS refused with a
                // SecurityException while network succeeds still counts as monitoring.
                monitoring = true;
                Location known = locationManager.getLastKnownLocation(provider);
                // Keeps the newest cached fix across providers: a GPS fix with time 1000 and a
                // network fix with time 2000 leave the network one.
                if (known != null && (lastLocation == null || known.getTime() > lastLocation.getTime())) {
                    lastLocation = known;
                }
            } catch (SecurityException e) {
                LOGGER.w("No permission for location provider " + provider);
            } catch (IllegalArgumentException e) {
                LOGGER.w("No location provider " + provider);
            }
        }
        // monitoring stays false when no provider was chosen or all of them threw, so the next
        // call tries again.
        if (!monitoring) {
            LOGGER.d("No location provider available.");
        }
    }

    public synchronized void stopMonitor() {
        if (monitoring) {
            // One LocationListener object serves every provider, so this single call stops all of
            // them.
            locationManager.removeUpdates(locationListener);
            monitoring = false;
        }
    }

    /**
     * @return the newest location the monitor got, or null when it has none or the reporting mode
     *         is DISABLED.
     */
    public Location getLastKnownLocation() {
        // Checked on each read, so switching to DISABLED hides the stored fix even while updates
        // already started go on.
        if (BaseConfiguration.getLocationReportingMode() == LocationReportingMode.DISABLED) {
            return null;
        }
        return lastLocation;
    }

    /**
     * @return true when the app may read the location and the GPS or network provider is on.
     */
    public boolean areLocationServicesAvailable() {
        // Either the fine or the coarse location permission is enough.
        if (locationManager == null || (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION))) {
            return false;
        }
        // Only GPS and network are checked here, even when a filter's criteria would pick another
        // provider.
        return isProviderEnabled(LocationManager.GPS_PROVIDER) || isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Adds the listener and starts the monitor. A listener added while no location can be had hears
     * onLocationFailed at once; one added after a fix hears that fix.
     */
    public void registerListener(LocationMonitorListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        startMonitor();
        Location location = getLastKnownLocation();
        // For example, with location denied for both providers nothing starts and the listener
        // hears onLocationFailed, yet stays registered for later fixes.
        if (!monitoring) {
            listener.onLocationFailed();
        } else if (location != null) {
            listener.onLocationReceived(location);
        }
    }

    public void removeListener(LocationMonitorListener listener) {
        listeners.remove(listener);
    }

    private List<String> getProviders(LocationFilter filter) {
        List<String> providers = new ArrayList<String>();
        if (filter != null && filter.getCriteria() != null) {
            // With enabledOnly true, a null result means no enabled provider meets the criteria,
            // so the list stays empty and nothing starts.
            String best = locationManager.getBestProvider(filter.getCriteria(), true);
            if (best != null) {
                providers.add(best);
            }
        } else {
            if (isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
            if (isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                providers.add(LocationManager.NETWORK_PROVIDER);
            }
        }
        return providers;
    }

    private boolean isProviderEnabled(String provider) {
        try {
            // Any exception from the manager is taken as the provider being off.
            return locationManager.isProviderEnabled(provider);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean hasPermission(String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void providerStateChanged(String provider, boolean enabled) {
        LocationProviderType type;
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            type = LocationProviderType.GPS;
        } else if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
            type = LocationProviderType.NETWORK;
        } else {
            return;
        }
        for (LocationMonitorListener listener : listeners) {
            listener.onProviderStateChanged(type, enabled);
        }
    }
}
