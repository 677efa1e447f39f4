package com.garvevo.mobilesdk.publisher.vast.provider;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;

/**
 * Factory for {@link AdProvider} creation according to the given context
 */
public class AdProviderFactory {


    private static final SDKLogger LOGGER = SDKLogger.getInstance(AdProviderFactory.class);


    private AdProviderFactory() {}

    /**
     * Get an {@link AdProvider} object depending on the state of the network connectivity
     *
     * @param context   the application context
     * @param deviceMonitors the device monitors to be used
     * @return an {@link AdProvider} object that could be used to load ads from
     */
    public static AdProvider forPlayback(final Context context, final DeviceMonitors deviceMonitors) {
        // Providers keep the application context rather than the caller's context.
        final Context appContext = context.getApplicationContext();
        LOGGER.d("forPlayback() called in AdProviderFactory");
        final String networkType = deviceMonitors.getNetworkMonitor().getNetworkType();
        LOGGER.d("networkType is " + networkType);
        // Any type other than "unknown" or "offline" counts as online. getNetworkType() must not
        // return null, or equals throws.
        boolean online = (!networkType.equals("unknown") && !networkType.equals("offline"));
        return online ? forOnlinePlayer(appContext, deviceMonitors) : forOfflinePlayer(appContext, deviceMonitors);
    }

    /**
     * Get an {@link NetworkAdProvider} object used to fetch the ads that will be cached.
     *
     * @param context   the application context
     * @param deviceMonitors the device monitors to be used
     * @return the {@link NetworkAdProvider}
     */
    public static NetworkAdProvider forSavingToCache(final Context context, final DeviceMonitors deviceMonitors) {
        LOGGER.d("forSavingToCache() called");
        // The cache-filling provider may load repeatedly (loadAdsOnce false) and skips non-linear
        // ads.
        final NetworkAdProvider networkProvider = new NetworkAdProvider(context, deviceMonitors, false);
        networkProvider.setUseNonLinears(false);
        return networkProvider;
    }

    private static NetworkAdProvider forOnlinePlayer(final Context context, final DeviceMonitors deviceMonitors) {
        LOGGER.d("forOnlinePlayer() called");
        // Playback providers load once; a second loadAds call reports an error. Only the online
        // player uses non-linear ads.
        final NetworkAdProvider networkProvider = new NetworkAdProvider(context, deviceMonitors, true);
        networkProvider.setUseNonLinears(true);
        return networkProvider;
    }

    private static AdProvider forOfflinePlayer(final Context context, final DeviceMonitors deviceMonitors) {
        LOGGER.d("forOfflinePlayer() called");
        // Offline playback reads from the cache and does not use non-linear ads.
        final CacheAdProvider cacheProvider = new CacheAdProvider(context, deviceMonitors, true);
        cacheProvider.setUseNonLinears(false);
        return cacheProvider;
    }
}
