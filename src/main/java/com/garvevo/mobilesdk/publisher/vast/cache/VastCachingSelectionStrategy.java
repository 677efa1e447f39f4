package com.garvevo.mobilesdk.publisher.vast.cache;

import com.garvevo.mobilesdk.publisher.vast.GarvevoVideoConfiguration;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.CacheableConfig;

import java.util.Map;

/**
 * Selects which config to download the VAST Ads for, based on free capacity indicators
 * (how much content is there in the cache at a certain time for each config)
 */
public class VastCachingSelectionStrategy {

    public VastCachingSelectionStrategy() {

    }

    /**
     * Chooses the active configuration with the lowest ratio of cached ads to its ad limit,
     * provided that ratio is below 1; otherwise returns null.
     *
     * @param cachedAdsPerConfig The number of cached ads for each configuration.
     * @return The configuration to download ads for, or null if none has open slots.
     */
    public GarvevoVideoConfiguration selectConfiguration(Map<CacheableConfig, Integer> cachedAdsPerConfig) {
        return getConfigurationForWhichToDownloadAds(cachedAdsPerConfig);
    }

    /**
     * Ratio is cached ads to limit, so 3 of 10 (0.3) beats 1 of 2 (0.5). Inactive configs are
     * skipped, and on a tie the first one in map iteration order wins. A limit of 0 gives
     * Infinity, or NaN for 0/0; neither can win or pass the final check.
     */
    private GarvevoVideoConfiguration getConfigurationForWhichToDownloadAds(Map<CacheableConfig, Integer> numberOfAdsPerConfig) {
        double minimumExistingAdsAgainstLimitRatio = Double.MAX_VALUE;
        CacheableConfig configWithHighestPercentageOfOpenSlots = null;
        for (CacheableConfig configuration : numberOfAdsPerConfig.keySet()) {
            if (configuration.isCachingActive()) {
                int adLimitForConfig = configuration.getMaxNumberOfCachedAds();
                int nrOfAds = numberOfAdsPerConfig.get(configuration);
                double ideaOfPresentAdsVsCapacity = (double) nrOfAds / adLimitForConfig;
                if (ideaOfPresentAdsVsCapacity < minimumExistingAdsAgainstLimitRatio) {
                    minimumExistingAdsAgainstLimitRatio
                            = (double) nrOfAds / adLimitForConfig;
                    configWithHighestPercentageOfOpenSlots
                            = configuration;
                }
            }
        }

        // A ratio below 1 implies a config was picked. When none was picked the minimum stays at
        // MAX_VALUE, so the null config is never dereferenced.
        return (minimumExistingAdsAgainstLimitRatio < 1)
                ? configWithHighestPercentageOfOpenSlots.isCachingActive()
                ? configWithHighestPercentageOfOpenSlots.getConfiguration()
                : null
                : null;
    }
}
