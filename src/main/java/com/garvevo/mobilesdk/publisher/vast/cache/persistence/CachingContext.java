/*
 * Takes a snapshot at construction of what CachingConditionValidator needs: how many cached ads
 * each stored configuration has, plus the Wi-Fi-only and caching-enabled flags from the
 * FlagRepository. The fields are final and read once, so later database or flag changes show up
 * only in a new instance.
 */
package com.garvevo.mobilesdk.publisher.vast.cache.persistence;

import com.garvevo.mobilesdk.publisher.persistence.DAOException;
import com.garvevo.mobilesdk.publisher.persistence.FlagRepository;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.CacheableConfig;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.CachedVastResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CachingContext {

	private final Map<CacheableConfig, Integer> fillMap;
	private final boolean cacheOnlyOnWifi;
	private final boolean cachingEnabled;

	/**
	 * Queries the database once for all configs and then once per config for its ads, so any
	 * DAOException aborts construction.
	 */
	public CachingContext(VastPersistenceClient persistenceClient, FlagRepository repository) throws DAOException {
		fillMap = getConfigsFillMap(persistenceClient.getVideoAdConfigurationDAO(),
				persistenceClient.getCachedAdDAO());
		cacheOnlyOnWifi = repository.getCacheOnlyOnWifiFlag();
		cachingEnabled = repository.getCachingEnabledFlag();
	}

	public Map<CacheableConfig, Integer> getFillMap() {
		return fillMap;
	}

	public boolean isCacheOnlyOnWifi() {
		return cacheOnlyOnWifi;
	}

	public boolean isCachingEnabled() {
		return cachingEnabled;
	}

	/** Returns a map with cacheable configurations as keys, and the number of associated cached ads as values. */
	private Map<CacheableConfig, Integer> getConfigsFillMap(VideoAdConfigurationDAO videoAdConfigurationDAO,
			CachedAdDAO cachedAdDAO) throws DAOException {
		List<CacheableConfig> configs = videoAdConfigurationDAO.getAllConfigurations();
		Map<CacheableConfig, Integer> configFillMap = new HashMap<>();
		for (CacheableConfig config : configs) {
			// Ads are counted by signature; every config gets an entry, with 0 when it has no ads.
			List<CachedVastResponse> adsForConfig = cachedAdDAO.getCachedAdsForSignature(config.getAdConfigSignature());
			configFillMap.put(config, adsForConfig.size());
		}
		return configFillMap;
	}

}
