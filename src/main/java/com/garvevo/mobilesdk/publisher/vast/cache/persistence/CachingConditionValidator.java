/*
 * Decides whether ad caching may start now. All four checks must pass: the network is connected,
 * the network type is allowed, caching is enabled, and at least one active config is below its ad
 * limit, all read from a CachingContext built beforehand.
 */
package com.garvevo.mobilesdk.publisher.vast.cache.persistence;

import android.net.ConnectivityManager;

import com.garvevo.mobilesdk.publisher.persistence.DAOException;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.CacheableConfig;

import java.util.Map;

public class CachingConditionValidator {

	/**
	 * With the Wi-Fi-only flag set, only TYPE_WIFI passes; otherwise TYPE_WIFI or TYPE_MOBILE
	 * passes, and any other type gives false even when connected.
	 */
	public boolean shouldCachingProceed(CachingContext cachingContext, boolean isNetworkConnected, int activeNetworkType) {
		boolean isCorrectNetworkConnected;
		if (cachingContext.isCacheOnlyOnWifi()) {
			isCorrectNetworkConnected = activeNetworkType == ConnectivityManager.TYPE_WIFI;
		} else {
			isCorrectNetworkConnected = activeNetworkType == ConnectivityManager.TYPE_WIFI
					|| activeNetworkType == ConnectivityManager.TYPE_MOBILE;
		}
		boolean isCachingEnabled = cachingContext.isCachingEnabled();
		boolean adSlotsAvailable = false;
		try {
			adSlotsAvailable = areAdSlotsAvailable(cachingContext.getFillMap());
		} catch (DAOException ignored) {}
		return isNetworkConnected && isCorrectNetworkConnected && isCachingEnabled && adSlotsAvailable;
	}

	/** Determines from config fill map whether there are slots available for storing (more) ads. */
	private boolean areAdSlotsAvailable(Map<CacheableConfig, Integer> fillMap) throws DAOException {
		boolean adSlotsAvailable = false;
		// Example: a count of 2 against a limit of 3 ends the loop with true; inactive configs are
		// skipped and an empty map gives false.
		for (CacheableConfig config : fillMap.keySet()) {
			if (!config.isCachingActive()) {
				continue;
			}
			int adLimitForConfig = config.getMaxNumberOfCachedAds();
			int nrOfAds = fillMap.get(config);
			if (nrOfAds < adLimitForConfig) {
				adSlotsAvailable = true;
				break;
			}
		}
		return adSlotsAvailable;
	}

}
